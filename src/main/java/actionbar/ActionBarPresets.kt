package actionbar

import app.main.VaultyActionBarConfig

/**
 * Toolbar configurations: primary for the screens reached from the navigation drawer, secondary
 * for screens opened on top of them, which show an up arrow instead of the drawer toggle.
 */
object ActionBarPresets {
    @JvmField
    val primary = VaultyActionBarConfig(show = true, upBackArrow = false, hasNavDrawer = true)

    @JvmField
    val secondary = VaultyActionBarConfig(show = true, upBackArrow = true, hasNavDrawer = false)
}
