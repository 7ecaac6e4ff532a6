package app.util

import app.main.VaultyActionBarConfig

/**
 * Toolbar configuration of the top-level screens (albums, trash): shown, with the navigation
 * drawer toggle instead of an up arrow.
 */
object ActionBarDefaults {
    @JvmField
    val config = VaultyActionBarConfig(show = true, upBackArrow = false, hasNavDrawer = true)

    @JvmField
    val DEFAULT = config
}
