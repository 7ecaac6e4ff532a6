package door

import activities.BaseComponentActivity
import android.os.Bundle
import app.doors.DoorManager
import com.brivinor.di.settings.VaultLocation
import com.brivinor.doors.CalculatorDoorDemoActivity
import com.brivinor.lightspeed.DriveAuthActivityComponent
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Injection base of the calculator door demo: fills its fields from the app component once the
 * context is available, before onCreate runs.
 */
abstract class BaseDoorActivity : BaseComponentActivity(), GeneratedComponentManager<Any> {

    @Volatile
    private var componentManager: ActivityComponentManager? = null

    private val componentLock = Any()

    private var savedStateHandleHolder: SavedStateHandleHolder? = null

    private var injected = false

    init {
        addOnContextAvailableListener { inject() }
    }

    fun componentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    protected open fun inject() {
        if (!injected) {
            injected = true
            val component = (generatedComponent() as GeneratedComponent) as DriveAuthActivityComponent
            val appComponent = component.appComponent
            val activity = this as CalculatorDoorDemoActivity
            activity.settings = appComponent.settingsProvider.get() as VaultLocation
            activity.disguiseManager = appComponent.disguiseManagerProvider.get() as DoorManager
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val holder = componentManager().savedStateHandleHolder
        savedStateHandleHolder = holder
        if (holder.isInvalid) {
            holder.setExtras(defaultViewModelCreationExtras)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        savedStateHandleHolder?.clear()
    }
}
