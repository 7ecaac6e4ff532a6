package app.providers

import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import callback.ActionCallback
import com.velrenix.SyncAnalytics
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers
import com.brivinor.doors.CalculatorDoorActivity
import com.brivinor.lightspeed.App
import descriptors.Descriptor
import descriptors.DescriptorBuilder
import descriptors.DescriptorImpl
import descriptors.DescriptorKind
import entrypoints.EntryPointLookup
import app.io.BackgroundExecutor
import extended.ExtendedSettingsEntryPoint
import brarara.BraraRaEntryPoint
import hidestate.HideStateEntryPoint
import hidestate.SettingsHolder
import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import kotlinx.serialization.internal.D_2
import kotlinx.serialization.internal.O_2
import kotlinx.serialization.internal.c_2
import media.MediaSettingsEntryPoint
import media.MediaStorageEntryPoint
import pl.droidsonroids.gif.d_2
import util.EncodingUtils
import util.MimeUtils
import util.OrderUtils
import util.ResourceUtils
import util.TypeUtils

class ServiceProvider(
    @JvmField val kind: Int
) : ActionCallback {

    /**
     * Ignores the serializer and always selects kind 13, the "kotlin.Unit" descriptor.
     */
    constructor(serializer: O_2) : this(13)

    /**
     * This covers the queue casts to BlockingQueue<Runnable>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): Any {
        // Nothing is cached here, so kinds 9, 13–16, 20, 21 and the fallback build a new object on
        // every call.
        return when(kind){
            0 -> (SyncAnalytics.obtainSyncSettings())
            1 -> (SyncAnalytics.obtainSyncAnalytics())
            2 -> EntryPointLookup.fromContext(App.context, ExtendedSettingsEntryPoint::class.java).getSettings()
            3 -> EntryPointLookup.fromContext(App.context, ExtendedSettingsEntryPoint::class.java).getSettingsStore()
            4 -> TypeUtils
            5 -> OrderUtils
            6 -> MimeUtils
            7 -> ResourceUtils
            8 -> EncodingUtils
            9 -> Handler(Looper.getMainLooper())
            // This kind yields Unit, not the flag value.
            10 -> {
                CalculatorDoorActivity.FLAG_NONE
                Unit
            }
            // Kinds 11 and 22 never return a value and always throw.
            11 -> throw IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present")
            12 -> c_2(D_2.a)
            13 -> {
                // Descriptor for the "kotlin.Unit" object, without elements or type parameters
                val serialKind = DescriptorKind.OBJECT
                val typeParameters = arrayOf<Descriptor>()
                if ("kotlin.Unit".isBlank()) {
                    throw IllegalArgumentException("Blank serial names are prohibited")
                }
                if (serialKind == DescriptorKind.CLASS) {
                    throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
                }
                val builder = DescriptorBuilder("kotlin.Unit")
                // The builder is fresh, so the element count is 0.
                DescriptorImpl("kotlin.Unit", serialKind, builder.elements.size, typeParameters.toList(), builder)
            }
            14 -> BackgroundExecutor(
                BackgroundExecutor.priorityQueue as BlockingQueue<Runnable>,
                App.numCores,
                4
            )
            15 -> {
                // Pool size follows the memory available for native work, between 2 and the core count
                val threads = (App.memoryAvailableForNDK / 512).coerceIn(2, App.numCores)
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
            20 -> File(SettingsHolder.appSettings.value.vaultDirectory(), ".nomedia")
            21 -> File(ContextWrapper(App.context).filesDir, "internalLog.txt")
            22 -> throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present")
            23 -> CrashlyticsWorkers.Companion.c()
            24 -> CrashlyticsWorkers.Companion.a()
            25 -> CrashlyticsWorkers.Companion.b()
            26 -> EntryPointLookup.fromContext(App.context, MediaSettingsEntryPoint::class.java).getSettings()
            27 -> EntryPointLookup.fromContext(App.context, MediaStorageEntryPoint::class.java).getSettingsStore()
            28 -> {
                // Longer side of the screen
                val widthPixels = Resources.getSystem().displayMetrics.widthPixels
                val heightPixels = Resources.getSystem().displayMetrics.heightPixels
                // On a tie the width is returned, and a 1080 × 2400 screen gives 2400.
                if (widthPixels < heightPixels) heightPixels else widthPixels
            }
            else -> d_2().apply { b = ScheduledThreadPoolExecutor(App.numCores) }
        }
    }
}
