package app.extras

/**
 * Identifies one entry of a [CreationExtras]; keys compare by identity.
 */
interface Key<T>
