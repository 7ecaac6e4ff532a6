package callbacks

/**
 * Called when an action has finished.
 */
typealias ActionCallback = () -> Any?
