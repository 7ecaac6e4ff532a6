package brarara.ui

/**
 * Marks the view models that the actions on one item of the hidden files screen work on.
 */
interface HideState
