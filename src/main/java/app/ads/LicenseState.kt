package app.ads

/**
 * The licence of the installed app, known from its purchases; the store (StoreImpl) answers it.
 */
interface LicenseState
