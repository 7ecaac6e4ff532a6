package app.multi

import app.ShareTarget

/**
 * Holds two values told apart by kind: kind 10 is the share chooser (the share targets and the
 * activity that starts the chosen one), kind 29 the action center screen's views (the root layout
 * and its list).
 */
class MultiTypeHolder(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) {
    @Suppress("UNCHECKED_CAST")
    val primary: List<ShareTarget>
        get() = first as List<ShareTarget>

    val secondary: Any?
        get() = second

    val coloredCornersSolid: Any?
        get() = second
}
