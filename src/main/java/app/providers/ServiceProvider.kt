package app.providers

import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import callback.ActionCallback
import com.velrenix.SyncAnalytics
import com.brivinor.doors.CalculatorDoorActivity
import com.brivinor.lightspeed.App
import entrypoints.EntryPointLookup
import app.io.BackgroundExecutor
import extended.ExtendedSettingsEntryPoint
import brarara.BraraRaEntryPoint
import hidestate.HideStateEntryPoint
import hidestate.SettingsHolder
import java.io.File
import java.util.concurrent.BlockingQueue
import media.MediaSettingsEntryPoint
import media.MediaStorageEntryPoint

/**
 * Resolves one dependency per instance: get() picks a branch by kind and returns either a value
 * fetched through EntryPointLookup from App.context or a freshly constructed Handler,
 * BackgroundExecutor or File on every call.
 */
class ServiceProvider(
    @JvmField val kind: Int
) : ActionCallback {

    /**
     * The suppression covers the casts of the shared executor queues to BlockingQueue<Runnable>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): Any {
        // Handled kinds are 0–3, 9–11, 14–22 and 26–28; any other value reaches the else branch
        // and throws with the kind in its message.
        return when(kind){
            0 -> EntryPointLookup.fromContext(App.context, SyncAnalytics.SyncAnalyticsEntryPoint::class.java).getSettings()
            1 -> EntryPointLookup.fromContext(App.context, SyncAnalytics.SyncAnalyticsEntryPoint::class.java).getAnalytics()
            2 -> EntryPointLookup.fromContext(App.context, ExtendedSettingsEntryPoint::class.java).getSettings()
            3 -> EntryPointLookup.fromContext(App.context, ExtendedSettingsEntryPoint::class.java).getSettingsStore()
            9 -> Handler(Looper.getMainLooper())
            // The value of FLAG_NONE is read and discarded, so this kind always returns Unit.
            10 -> {
                CalculatorDoorActivity.FLAG_NONE
                Unit
            }
            // Kinds 11 and 22 never yield a value; get() throws for them every time.
            11 -> throw IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present")
            14 -> BackgroundExecutor(
                BackgroundExecutor.priorityQueue as BlockingQueue<Runnable>,
                App.numCores,
                4
            )
            15 -> {
                // Pool size follows the memory available for native work, between 2 and the core count
                val threads = (App.memoryAvailableForNDK / 512).coerceIn(2, maxOf(2, App.numCores))
                BackgroundExecutor(BackgroundExecutor.ndkQueue as BlockingQueue<Runnable>, threads, 1)
            }
            16 -> BackgroundExecutor(
                BackgroundExecutor.linkedQueue as BlockingQueue<Runnable>,
                App.numCores,
                10
            )
            17 -> EntryPointLookup.fromContext(App.context, BraraRaEntryPoint::class.java).getSettings()
            18 -> EntryPointLookup.fromContext(App.context, HideStateEntryPoint::class.java).getSettings()
            19 -> EntryPointLookup.fromContext(App.context, HideStateEntryPoint::class.java).getSettingsStore()
            // Only builds the path; constructing a File does not create the marker file on disk.
            20 -> File(SettingsHolder.appSettings.value.vaultDirectory(), ".nomedia")
            21 -> File(ContextWrapper(App.context).filesDir, "internalLog.txt")
            22 -> throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present")
            26 -> EntryPointLookup.fromContext(App.context, MediaSettingsEntryPoint::class.java).getSettings()
            27 -> EntryPointLookup.fromContext(App.context, MediaStorageEntryPoint::class.java).getSettingsStore()
            28 -> {
                // Longer side of the screen
                val widthPixels = Resources.getSystem().displayMetrics.widthPixels
                val heightPixels = Resources.getSystem().displayMetrics.heightPixels
                // A 1080x2400 display yields 2400; when both sides are equal the width is
                // returned.
                if (widthPixels < heightPixels) heightPixels else widthPixels
            }
            else -> throw IllegalStateException("kind $kind")
        }
    }
}
