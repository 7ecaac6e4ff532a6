package hooks

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import app.doors.DoorManager
import app.events.EventDispatcher
import com.brivinor.di.settings.VaultLocation
import com.brivinor.doors.CalculatorDoorActivity
import com.brivinor.doors.StocksDoorActivity
import com.brivinor.lightspeed.DriveAuthActivityComponent
import dagger.hilt.internal.GeneratedComponent

/**
 * Injects a door activity once its context is available, before its onCreate body runs: kind 1
 * fills the calculator door, kind 3 the stocks door.
 */
class ContextAvailableListener(private val activity: Any, private val kind: Int) : OnContextAvailableListener {

    override fun onContextAvailable(context: Context) {
        when (kind) {
            1 -> {
                val door = activity as CalculatorDoorActivity
                val component = (door.generatedComponent() as GeneratedComponent) as DriveAuthActivityComponent
                val appComponent = component.appComponent
                door.settings = appComponent.settingsProvider.get() as VaultLocation
                door.analytics = appComponent.analyticsProvider.get() as EventDispatcher
                door.disguiseManager = appComponent.disguiseManagerProvider.get() as DoorManager
            }
            3 -> (activity as StocksDoorActivity).inject()
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
