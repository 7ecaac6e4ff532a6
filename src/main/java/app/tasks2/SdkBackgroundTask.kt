package app.tasks2

import android.util.Log
import app.events.deactivation.EventDeactivationManager
import app.media3.MediaManager
import app.remoteconfig.RemoteConfigUtils
import app.fensatix.FensaTixRegistry
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.CacheRegistry

/**
 * Runs one unit of SDK work chosen by taskId. Ids 2, 3, 5 and 20 pick a branch, and any other id
 * runs the event-deactivation branch. That branch first checks FensaTixRegistry and skips the
 * component if it is already marked as crashed. It then records any throwable against that
 * component, so one failure turns it off for later runs instead of crashing the caller.
 */
class SdkBackgroundTask(val taskId: Int) : Runnable {

    override fun run() {
        when (taskId) {
            2 -> return
            3 -> {
                Log.d("Camera2CapturePipeline", "enableExternalFlashAeMode disabled")
                return
            }

            5 -> {
                val companion = App.Companion
                val value = CacheRegistry.defaultValue
                RemoteConfigUtils.getRemoteConfig()
                return
            }

            20 -> {
                val delegate = MediaManager.driveAccountLazy
                return
            }

            else -> {
                if (!FensaTixRegistry.isCrashed(EventDeactivationManager::class.java)) {
                    try {
                        val enabled = EventDeactivationManager.enabled
                        // The flag is set before refresh. A later run that sees it set skips the
                        // refresh, and it stays set even if refresh throws.
                        if (!enabled.get()) {
                            enabled.set(true)
                            EventDeactivationManager.refresh()
                        }
                    } catch (t: Throwable) {
                        FensaTixRegistry.recordCrash(EventDeactivationManager::class.java, t)
                    }
                }
                return
            }
        }
    }
}
