package androidx.lifecycle

import app.doors.DoorComponentManager
import com.brivinor.doors.CalculatorDoorActivity
import com.brivinor.doors.StocksDoorActivity
import sync.ActionCallback

/**
 * Callback run when the settings change, selected by [kind]: 6 keeps an enabled door in step
 * with the login type (a PIN opens the calculator door, a text password the stocks door).
 */
class h_2(private val kind: Int, private val target: Any) : () -> Unit, ActionCallback {

    override fun invoke() {
        when (kind) {
            6 -> {
                val manager = target as DoorComponentManager
                // Only a door that is already in use is switched; the plain launcher stays as it is.
                if (manager.isComponentEnabled(StocksDoorActivity::class.java) ||
                    manager.isComponentEnabled(CalculatorDoorActivity::class.java)
                ) {
                    manager.applyDoorState(true)
                }
            }
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }

    override fun onSettingsChanged() {
        invoke()
    }
}
