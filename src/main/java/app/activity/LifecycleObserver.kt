package app.activity

/**
 * Follows the activities of the app (CompositeActivityCallbacks implements it).
 */
interface LifecycleObserver
