package app.doors

import androidx.fragment.app.Fragment

/**
 * Switches the launcher entries of the app: the plain login and the stocks and calculator doors
 * that the app can hide behind.
 */
interface DoorManager {

    fun isComponentEnabled(cls: Class<*>): Boolean

    fun setComponentEnabled(cls: Class<*>, enabled: Boolean)

    fun applyDoorState(enabled: Boolean)

    fun showDoorDialog(fragment: Fragment)
}
