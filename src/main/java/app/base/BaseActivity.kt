/*
 * Base activity that lazily creates a component manager, runs the subclass's inject() once a
 * context is available, and exposes the generated component through that manager. onCreate takes
 * the manager's saved-state holder and gives it default creation extras, and onDestroy clears that
 * holder after the superclass teardown and then runs the subclass hook. Activity results are
 * routed by request code to listeners in a sparse array, and a flag tracks the resumed state, with
 * permissions checked again on each resume.
 */
package app.base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.events.EventDispatcher
import com.brivinor.permission.PermissionRequest
import app.result.ActivityResultListener
import dagger.hilt.android.internal.managers.ActivityComponentManager as b_2
import dagger.hilt.android.internal.managers.SavedStateHandleHolder as i_2
import dagger.hilt.internal.GeneratedComponentManager
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.storage.StorageProvider
import app.support.AppUtils

abstract class BaseActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    lateinit var storage: StorageProvider
    lateinit var analytics: EventDispatcher
    lateinit var settings: AppSettings

    var viewModelHelper: i_2? = null
    @Volatile
    private var generatedComponentManager: b_2? = null
    val componentManagerLock = Any()
    /**
     * Keyed by request code. onActivityResult ignores codes that have no entry.
     */
    val activityResultListeners = android.util.SparseArray<ActivityResultListener>()
    /**
     * True only between onResume and onPause.
     */
    val resumed = java.util.concurrent.atomic.AtomicBoolean(false)

    init {
        // The listener fires inside super.onCreate, so injection is done before the rest of
        // onCreate runs.
        addOnContextAvailableListener { inject() }
    }

    fun componentManager(): b_2 {
        // Double-checked locking: the outer check skips the lock once the manager exists, and the
        // inner check stops two threads from both creating one.
        if (generatedComponentManager == null) {
            synchronized(componentManagerLock) {
                if (generatedComponentManager == null) {
                    generatedComponentManager = b_2(this)
                }
            }
        }
        return generatedComponentManager!!
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    open fun onDestroyHook() {}

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        // The default factory is wrapped again each time the property is read.
        val base = super.defaultViewModelProviderFactory
        return AppUtils.providePageRepository(this, base)
    }

    abstract fun inject()

    fun performDestroy() {
        super.onDestroy()
        viewModelHelper?.clear()
    }

    override fun onDestroy() {
        // The superclass teardown and the holder clear run before the subclass hook.
        performDestroy()
        onDestroyHook()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResultListeners.get(requestCode)?.let {
            it.onResult(this, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val helper = componentManager().savedStateHandleHolder
        viewModelHelper = helper
        // The extras are set only while the holder is invalid, so an existing value is kept.
        if (helper.isInvalid) {
            helper.setExtras(defaultViewModelCreationExtras)
        }
    }

    override fun onPause() {
        super.onPause()
        resumed.set(false)
    }

    override fun onResume() {
        super.onResume()
        resumed.set(true)
        PermissionRequest.checkPermissions(this)
    }
}
