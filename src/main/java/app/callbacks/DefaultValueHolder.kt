package app.callbacks

/**
 * The value a GuardedLiveData reports while it has no source yet.
 */
class DefaultValueHolder
