/*
 * Dispatches one deferred action chosen by an integer selector, casting four untyped values to the
 * types that branch expects. Branches forward camera capture events, tear down an audio track,
 * hand work items on for scheduling, schedule transport events, invoke methods through reflective
 * proxies, persist session metadata and run a model prediction for a button rule. The creator must
 * pass values in the order and types the chosen branch casts to, or run fails with
 * ClassCastException. The reflective and prediction branches check FensaTixRegistry first and
 * record throwables there instead of letting them escape.
 */
package app.callbacks

import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.AudioTrack
import android.os.Handler
import android.util.Log
import androidx.work.impl.WorkDatabase
import androidx.work.impl.h_2
import app.audio.CompletionListener
import app.audio.ExecutorHolder
import app.content.ContentCommitRequest
import app.fensatix.FensaTixRegistry
import app.dispatch2.DispatchTask
import app.dispatch2.Scheduler
import app.events.deactivation.ButtonRule
import app.events.deactivation.DeactivationFeatures
import app.events.deactivation.DeactivationLogger
import app.listeners.CallbackListener
import app.model.ModelRequestManager
import app.multi.ProcessInfo
import app.reflect.ProxyHandler
import app.reflect.ProxyRequest
import app.reflect.ReflectionBridge
import app.reflect.ReflectiveInvoker
import app.reflect.ReflectiveResultInvoker
import app.session.MetadataRequest
import app.sort.StreamCloser
import app.store.BillingSource
import app.tasks.TaskRunnable
import app.tasks2.LocaleUtil
import app.telemetry.MetadataWriter
import app.telemetry.UserMetadataJson
import app.transport.api.ResultCallback
import app.transport.encoding.EncodingBackend
import app.transport.runtime.EventPayload
import app.transport.runtime.ScopedResult
import app.transport.scheduling.EventScheduler
import app.transport.store.SyncExecutor
import com.velrenix.drive.DriveHelper
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.di.sync.SyncAdapterImpl
import com.brivinor.settings.AboutSettingsFragment
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicMarkableReference
import org.json.JSONObject

/** Runs one of several deferred actions, selected by [queue], on the four captured values. */
class TaskRunner(val subsystem: Any?, val container: Any?, val state: Any?, val subState: Any?, val queue: Int) : Runnable {
    /**
     * Selectors 0 to 11 each have their own branch, and any other value, negative included, runs
     * the final branch. That branch extracts features from the JSON for the lowercased locale and
     * asks ModelRequestManager for one prediction. It logs the prediction against the context
     * string and processes it unless it equals "other". Ordinary exceptions there are swallowed
     * silently, so only Errors and other non-Exception throwables get recorded as crashes.
     */
    override fun run() { when (queue) {
        0 -> (subsystem as CallbackRegistry).register((container as FeatureChecker), state as Executor, subState as CallbackListener)
        1 -> AboutSettingsFragment.runDiagnosticInfo(subsystem as Context, container as VaultLocation, state as DriveAccountManager, subState as BillingSource)
        2 -> {
            val audioTrack = subsystem as AudioTrack
            val contentCommitRequest = container as ContentCommitRequest?
            val handler = state as Handler
            val completionListener = subState as CompletionListener
            // Flush and release sit in try so the finally block still does its notification and
            // reference-count cleanup when either call throws.
            try {
                audioTrack.flush()
                audioTrack.release()
            } finally {
                // The completion runnable is posted only when a request exists and the handler's
                // looper thread is still alive. A null request skips notification entirely.
                if (contentCommitRequest != null && handler.looper.thread.isAlive) handler.post(TaskRunnable(5, contentCommitRequest, completionListener))
                // Each run of this branch gives up one reference under the lock. The run that
                // drops the count to zero, for example from 1 to 0, shuts the shared executor down
                // and clears it, while a drop from 2 to 1 leaves it running.
                synchronized(ExecutorHolder.LOCK) { ExecutorHolder.refCount--; if (ExecutorHolder.refCount == 0) { ExecutorHolder.executor.shutdown(); ExecutorHolder.executor = null } }
            }
        }
        3 -> {
            val blockList = subsystem as List<h_2>
            val blockState = container as ProcessInfo
            val workScheduleState = state as Scheduler
            val workBlockState = subState as WorkDatabase
            // Each item receives the process id before the whole list is passed on with the
            // scheduler and database, so the list is handed over already updated.
            blockList.forEach { it.e(blockState.processId) }
            androidx.work.impl.j.b(workScheduleState, workBlockState, blockList)
        }
        4 -> SyncAdapterImpl.loginAndStore(subsystem as DriveHelper, container as Context, state as GoogleSignInAccount, subState as SyncAdapterImpl)
        5 -> {
            val scheduler = subsystem as EventScheduler
            val req = container as ScopedResult
            val name = req.backendName
            val cb = state as ResultCallback
            val event = subState as EventPayload
            val logger = EventScheduler.LOGGER
            try {
                val backend = scheduler.backendRegistry.get(name)
                // An unregistered backend name is reported to the callback as an
                // IllegalArgumentException rather than thrown, so callers learn of it the same way
                // as other failures.
                if (backend == null) {
                    val message = "Transport backend '$name' is not registered"
                    logger.warning(message)
                    cb.onSchedule(IllegalArgumentException(message))
                } else {
                    val decorated = (backend as EncodingBackend).decorate(event)
                    val guard = scheduler.guard
                    val task = DispatchTask(scheduler, req, decorated, 9)
                    (guard as SyncExecutor).runCriticalSection(task)
                    cb.onSchedule(null)
                }
            } catch (e: Exception) {
                logger.warning("Error scheduling event " + e.message)
                cb.onSchedule(e)
            }
        }
        // Nothing runs once the registry marks ReflectiveInvoker as crashed. Otherwise a proxy of
        // proxyInterface is built around the invoker and handler in mode 0, arguments are mapped
        // from the request and list, and the target method is invoked with that proxy. The target
        // instance is read only when the invoker itself is not marked crashed; if reading it
        // throws, the crash is recorded and null is used. Any other throwable is recorded against
        // the class.
        6 -> { val invoker = subsystem as ReflectiveInvoker; val handler = container as Runnable; val request = state as ProxyRequest; val success = subState as ArrayList<*>; if (!FensaTixRegistry.isCrashed(ReflectiveInvoker::class.java)) { try { val instance = Proxy.newProxyInstance(invoker.proxyInterface.classLoader, arrayOf(invoker.proxyInterface), ProxyHandler(invoker, handler, 0)); val args = invoker.argumentMapper.map(request, success); ReflectionBridge.invokeProxy(invoker.targetClass, invoker.method, if (!FensaTixRegistry.isCrashed(invoker)) try { invoker.instance } catch (t: Throwable) { FensaTixRegistry.recordCrash(invoker, t); null } else null, args, instance) } catch (e: Throwable) { FensaTixRegistry.recordCrash(ReflectiveInvoker::class.java, e) } } }
        // Works like the previous branch, except the handler is wrapped in a one-element array
        // with mode 1. The method is invoked only when invokeTarget returns a non-null result,
        // which is passed as the arguments.
        7 -> { val subsystem = subsystem as ReflectiveResultInvoker; val container = container as Runnable; val state = state as ProxyRequest; val subState = subState as ArrayList<*>; if (!FensaTixRegistry.isCrashed(ReflectiveResultInvoker::class.java)) { try { val proxyInterface = subsystem.proxyInterface; val proxy = Proxy.newProxyInstance(proxyInterface.classLoader, arrayOf(proxyInterface), ProxyHandler(subsystem, arrayOf<Any>(container), 1)); val result = subsystem.invokeTarget(state, subState); if (result != null) ReflectionBridge.invokeProxy(subsystem.targetClass, subsystem.method, if (!FensaTixRegistry.isCrashed(subsystem)) try { subsystem.instance } catch (t: Throwable) { FensaTixRegistry.recordCrash(subsystem, t); null } else null, result, proxy) } catch (e: Throwable) { FensaTixRegistry.recordCrash(ReflectiveResultInvoker::class.java, e) } } }
        8 -> {
            val request = subsystem as MetadataRequest
            val sessionId = container as String
            val attributes = state as Map<String, String>
            val events = subState as List<File>
            val report = request.store as MetadataWriter
            val user = request.userIdRef as AtomicMarkableReference<*>
            val userId: String? = user.reference as String?
            var fos: BufferedWriter? = null
            // With no user id the user-data file is left untouched, but custom keys and logs below
            // are still persisted, each only when non-empty.
            if (userId != null) {
                val userFile = report.fileStore.getSessionFile(sessionId, "user-data")
                try {
                    val obj = UserMetadataJson(); obj.put("userId", userId); val data = obj.toString()
                    fos = BufferedWriter(OutputStreamWriter(FileOutputStream(userFile), MetadataWriter.charset))
                    fos!!.write(data); fos!!.flush()
                } catch (e: Exception) {
                    Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e)
                } finally {
                    StreamCloser.closeSafely(fos, "Failed to close user metadata file.")
                }
            }
            if (attributes.isNotEmpty()) report.persistCustomKeys(sessionId, attributes, false)
            if (events.isNotEmpty()) report.persistLogs(sessionId, events)
        }
        // Selectors 9, 10 and 11 cast field b to a capture callback and forward the completed,
        // progressed or failed capture respectively, passing the session and request unchanged.
        9 -> ((subsystem as androidx.camera.camera2.internal.j).b as CameraCaptureSession.CaptureCallback).onCaptureCompleted(container as CameraCaptureSession, state as CaptureRequest, subState as TotalCaptureResult)
        10 -> ((subsystem as androidx.camera.camera2.internal.j).b as CameraCaptureSession.CaptureCallback).onCaptureProgressed(container as CameraCaptureSession, state as CaptureRequest, subState as CaptureResult)
        11 -> ((subsystem as androidx.camera.camera2.internal.j).b as CameraCaptureSession.CaptureCallback).onCaptureFailed(container as CameraCaptureSession, state as CaptureRequest, subState as CaptureFailure)
        else -> { val jsonObject = subsystem as JSONObject; val text = container as String; val rule = state as ButtonRule; val context = subState as String; if (!FensaTixRegistry.isCrashed(ButtonRule::class.java)) { try { try { val locale = LocaleUtil.getLocaleTag(com.facebook.d_2.a()).lowercase(Locale.getDefault()); val features = DeactivationFeatures.extractFeatures(jsonObject, locale); val key = DeactivationFeatures.buildKey(text, rule.ruleSet, locale); if (features != null) ModelRequestManager.predict(2, arrayOf(features), arrayOf(key))?.let { predictions -> val predicted = predictions[0]; DeactivationLogger.logPrediction(context, predicted); if (predicted != "other") ButtonRule.PROCESSOR.processPredictedResult(predicted, text, features) } } catch (e: Exception) {} } catch (e: Throwable) { FensaTixRegistry.recordCrash(ButtonRule::class.java, e) } } }
    } }
}
