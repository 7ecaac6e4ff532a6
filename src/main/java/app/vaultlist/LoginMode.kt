package app.vaultlist

/**
 * Entry point of the view component through which a VaultItemView reaches the app component for
 * its injected settings.
 */
interface LoginMode
