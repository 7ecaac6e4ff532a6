package brarara.ui

/**
 * Marks the view models whose selection the hidden files screen's actions work on.
 */
interface LoginMode
