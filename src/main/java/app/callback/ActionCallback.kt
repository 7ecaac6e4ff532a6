package app.callback

/**
 * Called when an action has finished.
 */
typealias ActionCallback = () -> Any?
