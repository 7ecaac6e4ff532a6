package constraints.tracker

import dispatch.Logger

/**
 * Single prefixed tag instance, exposed to Java callers as a field.
 */
object StorageNotLowLogTag {
    /** Tag value, allocated on first access. */
    @JvmField
    val tag: String = Logger.tagWithPrefix("StorageNotLowTracker")
}
