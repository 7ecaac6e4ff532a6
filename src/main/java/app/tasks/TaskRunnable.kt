package app.tasks

import runnables.AudioState
import session.SessionHolder
import app.callbacks.CameraSession
import app.callbacks.CameraSource
import app.callbacks.CloseableImage
import app.callbacks.ExecutorWrapper
import app.callbacks.SurfaceRequest
import util.Assertions
import util.AudioController
import util.ConnectivityAction
import util.ConnectivityCallback
import util.LooperHandler
import util.NetworkMonitor
import util.ServiceHolder
import util.TelephonyCallback
import capture.CaptureCallbackRegistry
import capture.CaptureRequestHolder
import capture.ImageCaptureHolder
import capture.ImageSaverRunnable
import capture.ImageSaverTask
import fonts.TypefaceHolder
import bitmap.BitmapSaver
import core.CameraInfo
import core.DeferrableSurface
import core.EventListener
import core.LiveDataObserver
import core.ObserverGroup
import core.ObserverHost
import core.ObserverRegistration
import constraints.tracker.BaseConstraintTracker
import events.EventCallback
import app.viewmodel.GuardedLiveData
import app.media2.PeriodHolder
import app.media2.PlaybackController
import app.media2.PlaybackPosition
import app.media2.PlaybackUpdate
import app.media2.Timeline
import player.Transformer
import app.dispatch.Timeline2
import metrics.MediaRequest
import worker.ActivityComponent
import text.StringSplitter
import concurrent.LatchRunnable
import concurrent.SurfaceCallback
import app.adapters.MultiPurposeAdapter
import mugshot.MugshotCapture
import listeners.SaveListener
import checks.Preconditions2
import app.compat2.CollectionUtils
import priority.Priority
import logging.LoggerProvider
import logging.ScopedResult
import completion.CompletionCallback
import media.MediaFile
import results.MultiTypeHolder
import com.brivinor.R
import com.brivinor.lightspeed.VaultImporter
import com.brivinor.settings.OnlineBackupSettingsFragment
import com.google.android.gms.internal.measurement.E1
import androidx.camera.core.ImageCaptureException
import androidx.lifecycle.S_2
import androidx.lifecycle.T_2
import androidx.work.impl.k_2
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.AudioManager
import android.media.metrics.NetworkEvent
import android.media.metrics.TrackChangeEvent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Surface
import java.io.File
import java.util.Arrays
import java.util.concurrent.CountDownLatch

/**
 * Runs one of several actions chosen by kind. Each kind casts target and payload to its own
 * expected types, so a mismatched pair fails with ClassCastException only when run() executes.
 * Kinds 0 to 28 are listed explicitly, and any other value falls through to the network-event
 * report.
 */
class TaskRunnable(val kind: Int, val target: Any?, val payload: Any?) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as PlayerState
                val countDownLatch = payload as CountDownLatch
                try {
                    val mimeUtils = fragment.mimeUtils
                    val priority = Priority.HIGHEST
                    val prioritizedResult = (mimeUtils.holder as ScopedResult).withPriority(priority)
                    LoggerProvider.instance().logger.log(prioritizedResult, 1)
                } catch (e: Exception) {
                    // failures are ignored; the latch is released regardless
                }
                // The latch is counted down after the try, so a thread blocked in await() is
                // released once per run, whatever the logging outcome.
                countDownLatch.countDown()
            }
            1 -> {
                val context = target as Context
                val controller2 = payload as AudioController
                val audioManager = context.getSystemService("audio") as AudioManager
                // The AudioManager is stored in AudioState before activate() is called on the
                // controller.
                AudioState.manager = audioManager
                controller2.activate()
            }
            2 -> {
                val sessionHolder = target as SessionHolder
                val workSpec = payload as k_2
                (sessionHolder.component as ActivityComponent).startWork(workSpec, 3)
            }
            3 -> {
                val session2 = target as E1
                val listener = payload as EventListener
                listener.onEvent(session2)
            }
            4 -> {
                val cameraSession = target as CameraSession
                val completionCallback = payload as CompletionCallback
                val cameraCaptureController = cameraSession.captureController
                val cameraCaptureState = cameraCaptureController.b
                // All capture bookkeeping is cleared under the state's lock, so another holder of
                // that lock never sees a partial reset. Count is zeroed together with the emptied
                // collections.
                synchronized(cameraCaptureState.lock) {
                    cameraCaptureState.frames.clear()
                    cameraCaptureState.requests.clear()
                    cameraCaptureState.surfaces.clear()
                    cameraCaptureState.callbacks.clear()
                    cameraCaptureState.count = 0
                }
                cameraCaptureController.j.a()
                val looper = cameraSession.thread
                // With no thread, nothing is torn down, but completion is still reported below.
                if (looper != null) {
                    val executor = cameraSession.executor
                    if (executor is ExecutorWrapper) {
                        // The shutdown check and call happen under the wrapper's lock, so
                        // shutdown() is issued only while the service is still running. The
                        // executor is stopped before the looper quits.
                        synchronized(executor.lock) {
                            val executorService = executor.executor
                            if (!executorService.isShutdown) {
                                executor.executor.shutdown()
                            }
                        }
                    }
                    looper.quit()
                }
                // This is reached on every path that does not throw, including when there is no
                // thread.
                completionCallback.complete(null)
            }
            5 -> {
                val cameraSource = target as CameraSource
                val listener2 = payload as EventListener
                listener2.onEvent(cameraSource)
            }
            6 -> {
                val cameraManager = target as MultiPurposeAdapter
                val surfaceRequest = payload as SurfaceRequest
                // The texture is created with GL name 0 and then detached, so it is not bound to a
                // GL context on this thread. Its buffer size is set to the requested resolution
                // before the Surface wraps it.
                val surfaceTexture = SurfaceTexture(0)
                val surfaceSize = surfaceRequest.resolution
                surfaceTexture.setDefaultBufferSize(surfaceSize.width, surfaceSize.height)
                surfaceTexture.detachFromGLContext()
                val surface = Surface(surfaceTexture)
                // The surface and texture are both handed to the callback together with the
                // request.
                surfaceRequest.provide(
                    surface,
                    CollectionUtils.executor(),
                    SurfaceCallback(2, surface, surfaceTexture)
                )
            }
            7 -> {
                val serviceHolder = target as ServiceHolder
                // The transformed service replaces the stored one before the action is built, so
                // the action carries the new value.
                val service = (payload as Transformer).apply(serviceHolder.service)
                serviceHolder.service = service
                val action = ConnectivityAction(serviceHolder, service, 1)
                val defaultEventHandler = serviceHolder.looperHandler as LooperHandler
                // The action is posted only while the handler's looper thread is alive. Otherwise
                // the service is still replaced, but nothing is posted.
                if (defaultEventHandler.handler.looper.thread.isAlive) {
                    defaultEventHandler.post(action)
                }
            }
            8 -> {
                val networkMonitor = target as NetworkMonitor
                val context2 = payload as Context
                val intentFilter = IntentFilter()
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                // Each run registers a new receiver instance for connectivity-change broadcasts.
                context2.registerReceiver(ConnectivityCallback(0, networkMonitor), intentFilter)
            }
            9 -> {
                val connectivityCallback = target as ConnectivityCallback
                val context3 = payload as Context
                val networkMonitor2 = connectivityCallback.monitor as NetworkMonitor
                val connectivityManager = context3.getSystemService("connectivity") as ConnectivityManager?
                // Map the active network's type and subtype to a network type code
                val hasNetworkCapability = run detect@{
                    // A missing manager, or a SecurityException when reading the active network,
                    // yields 0. No active network, or one that is not connected, yields 1.
                    if (connectivityManager == null) return@detect 0
                    val activeNetworkInfo: NetworkInfo? = try {
                        connectivityManager.activeNetworkInfo
                    } catch (e2: SecurityException) {
                        return@detect 0
                    }
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) return@detect 1
                    when (activeNetworkInfo.type) {
                        1 -> 2
                        6 -> 5
                        9 -> 7
                        0, 4, 5 -> when (activeNetworkInfo.subtype) {
                            1, 2 -> 3
                            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                            13 -> 5
                            18 -> 2
                            // Subtype 20 maps to 9 only on API 29 and later, and to 0 before that.
                            // An unlisted subtype gives 6, and an unlisted type gives 8.
                            20 -> if (Build.VERSION.SDK_INT >= 29) 9 else 0
                            else -> 6
                        }
                        else -> 8
                    }
                }
                // On API 31 and later, code 5 is not reported here directly. A telephony callback
                // is registered on the monitor's executor and then unregistered. Only if that
                // throws a RuntimeException is 5 reported.
                if (Build.VERSION.SDK_INT >= 31 && hasNetworkCapability == 5) {
                    try {
                        val telephonyManager = context3.getSystemService("phone") as TelephonyManager
                        val telephonyCallback = TelephonyCallback(0, networkMonitor2)
                        val executor2 = networkMonitor2.executor
                        telephonyManager.registerTelephonyCallback(executor2, telephonyCallback)
                        telephonyManager.unregisterTelephonyCallback(telephonyCallback)
                    } catch (e3: RuntimeException) {
                        networkMonitor2.update(5)
                    }
                } else {
                    networkMonitor2.update(hasNetworkCapability)
                }
            }
            10 -> {
                val fragment2 = target as OnlineBackupSettingsFragment
                val e4 = payload as Exception
                val errorQuotaCode = OnlineBackupSettingsFragment.flag
                // Nothing is shown unless u() returns true. Keywords are tested in order auth,
                // network, quota, permission. A message containing several of them maps to the
                // first match, and a null message gets the generic text.
                if (fragment2.u()) {
                    val friendlyError: String = if (e4.message?.let {
                            StringSplitter.containsIgnoreCase(it, "auth", true)
                        } == true) {
                        fragment2.getString(R.string.google_backup_error_auth_failed)
                    } else if (e4.message?.let {
                            StringSplitter.containsIgnoreCase(it, "network", true)
                        } == true) {
                        fragment2.getString(R.string.google_backup_error_network)
                    } else if (e4.message?.let {
                            StringSplitter.containsIgnoreCase(it, "quota", true)
                        } == true) {
                        fragment2.getString(R.string.google_backup_error_quota)
                    } else if (e4.message?.let {
                            StringSplitter.containsIgnoreCase(it, "permission", true)
                        } == true) {
                        fragment2.getString(R.string.google_backup_error_permission)
                    } else {
                        fragment2.getString(R.string.google_backup_error_generic_detailed)
                    }
                    val s = friendlyError
                    val drivePref = fragment2.drivePref
                    // If there is no preference, the chosen message is dropped.
                    if (drivePref != null) {
                        drivePref.y(s)
                    }
                }
            }
            11 -> {
                val cameraX = target as ImageCaptureHolder
                val cameraState = payload as CloseableImage
                val imageCapture = cameraX.requestHolder
                com.google.android.gms.internal.auth.K_2.c()
                // For a request that has already finished, this branch only closes the image.
                if (imageCapture.finished) {
                    cameraState.close()
                } else {
                    // This throws IllegalStateException if the deferred future is not done yet,
                    // before complete() or any save is scheduled.
                    Preconditions2.checkState("onImageCaptured() must be called before onFinalResult()", imageCapture.deferred.future.isDone)
                    imageCapture.complete()
                    val imageSaver = imageCapture.task
                    imageSaver.executor.execute(ImageSaverRunnable(imageSaver, cameraState, 0))
                }
            }
            12 -> {
                val cameraX2 = target as ImageCaptureHolder
                val metadata = payload as MultiTypeHolder
                val imageCapture2 = cameraX2.requestHolder
                com.google.android.gms.internal.auth.K_2.c()
                if (!imageCapture2.finished) {
                    Preconditions2.checkState("onImageCaptured() must be called before onFinalResult()", imageCapture2.deferred.future.isDone)
                    imageCapture2.complete()
                    val imageSaver2 = imageCapture2.task
                    // The saved result is handed to kind 16 on the saver's own executor.
                    imageSaver2.executor.execute(TaskRunnable(16, imageSaver2, metadata))
                }
            }
            13 -> {
                val cameraX3 = target as ImageCaptureHolder
                val image = payload as Bitmap
                val imageCapture3 = cameraX3.requestHolder
                com.google.android.gms.internal.auth.K_2.c()
                if (!imageCapture3.finished) {
                    val imageSaver3 = imageCapture3.task
                    imageSaver3.executor.execute(ImageSaverRunnable(imageSaver3, image, 1))
                }
            }
            14 -> {
                val m = target as ImageCaptureHolder
                val exception = payload as ImageCaptureException
                val requestImageCapture = m.requestHolder
                com.google.android.gms.internal.auth.K_2.c()
                if (!requestImageCapture.finished) {
                    Preconditions2.checkState("onImageCaptured() must be called before onFinalResult()", requestImageCapture.deferred.future.isDone)
                    requestImageCapture.complete()
                    com.google.android.gms.internal.auth.K_2.c()
                    val imageSaver4 = requestImageCapture.task
                    // The failure is handed to kind 17 on the saver's own executor.
                    imageSaver4.executor.execute(TaskRunnable(17, imageSaver4, exception))
                }
            }
            15 -> {
                val cameraCaptureCallback = target as CaptureCallbackRegistry
                val cameraCaptureRequest = payload as CaptureRequestHolder
                cameraCaptureCallback.requests.remove(cameraCaptureRequest)
            }
            16 -> {
                val imageSaverTask = target as ImageSaverTask
                val output = payload as MultiTypeHolder
                // This throws NullPointerException if no saved callback is set.
                val saveCallback = imageSaverTask.savedCallback!!
                val mugshotCapture = saveCallback.mugshotCapture as MugshotCapture
                // When the output carries no URI, a file URI for the callback's output file is
                // used instead.
                val savedUri = output.savedUri as Uri? ?: Uri.fromFile(saveCallback.outputFile as File)
                val path = savedUri.path
                val file = File(path)
                val mediaFile = MediaFile(file, null)
                val activity = mugshotCapture.activity
                MediaFile.readInfo(mediaFile, activity.contentResolver, 0)
                val camera = mugshotCapture.camera!!
                val sensorRotation = (camera.b() as CameraInfo).sensorRotation()
                // display rotation in degrees plus the sensor rotation, kept within 0..359
                val rotation = (activity.windowManager.defaultDisplay.rotation * 90 + sensorRotation) % 360
                mediaFile.writeRotation(rotation, activity.contentResolver)
                VaultImporter.onMediaAdded(activity)
                Log.d("IntruderMugshot", "Photo capture succeeded: $savedUri")
                (saveCallback.listener as SaveListener).onSaved()
            }
            17 -> {
                val imageSaverTask2 = target as ImageSaverTask
                val imageCaptureException = payload as ImageCaptureException
                val saveCallback2 = imageSaverTask2.savedCallback
                    ?: throw IllegalStateException("One and only one callback is allowed.")
                saveCallback2.onError(imageCaptureException)
            }
            18 -> {
                val typefaceHolder = target as TypefaceHolder
                val typeface = payload as Typeface
                typefaceHolder.onTypefaceLoaded(typeface)
            }
            19 -> {
                val bitmapSaver = target as BitmapSaver
                val bitmap = payload as Bitmap
                BitmapSaver.saveBitmap(bitmapSaver, bitmap)
            }
            20 -> {
                val observer2 = payload as T_2
                val liveDataObserver = target as LiveDataObserver
                liveDataObserver.owner().liveData().k(observer2)
            }
            21 -> {
                val observerRegistration = payload as ObserverRegistration
                val observerHost = target as ObserverHost
                observerHost.registry().register(observerRegistration)
            }
            22 -> {
                val observerGroup = target as ObserverGroup
                val appSyncObserver = payload as LiveDataObserver
                // When the last observer is removed, the subscription is cancelled and cleared
                // along with the owner, all under the group lock. The subscription must be
                // non-null at that point, or !! throws.
                synchronized(observerGroup.lock) {
                    observerGroup.observers.remove(appSyncObserver)
                    if (observerGroup.observers.isEmpty()) {
                        observerGroup.subscription!!.cancel(null)
                        observerGroup.subscription = null
                        observerGroup.owner = null
                    }
                }
            }
            23 -> {
                val deferrableSurface = target as DeferrableSurface
                val stackTraceString = payload as String
                try {
                    // get() blocks until termination finishes. Only a successful wait decrements
                    // the active count.
                    deferrableSurface.terminationFuture.get()
                    deferrableSurface.reportClosed(DeferrableSurface.activeCount.decrementAndGet(), DeferrableSurface.totalCount.get(), "Surface terminated")
                } catch (e5: Exception) {
                    // The stack trace string from the payload is logged, then the failure is
                    // rethrown as IllegalArgumentException. Closed and use count are read under
                    // the surface's lock.
                    android.support.v4.media.session.a_2.k("DeferrableSurface", "Unexpected surface termination for $deferrableSurface\nStack Trace:\n$stackTraceString")
                    synchronized(deferrableSurface.lock) {
                        val format = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", deferrableSurface, deferrableSurface.closed, deferrableSurface.useCount)
                        throw IllegalArgumentException(format, e5)
                    }
                }
            }
            24 -> {
                val observers = target as List<EventCallback>
                val tracker = payload as BaseConstraintTracker
                // currentState is read once per callback, not once for the whole loop.
                observers.forEach { callback ->
                    callback.onStateChanged(tracker.currentState)
                }
            }
            25 -> {
                val guardedLiveData = target as GuardedLiveData
                val mutableLiveData = payload as S_2
                GuardedLiveData.addSourceGuarded(guardedLiveData, mutableLiveData)
            }
            26 -> {
                val latchRunnable2 = target as LatchRunnable
                val latch = payload as CountDownLatch
                try {
                    latchRunnable2.run()
                } finally {
                    // The latch is released even if run() throws, and the exception still
                    // propagates.
                    latch.countDown()
                }
            }
            27 -> {
                val playerController = this.target as PlaybackController
                val update = this.payload as PlaybackUpdate
                // Updates are coalesced: pending state is applied only when the delta count
                // returns to 0. A position change is recorded even while updates remain pending,
                // and pendingReset stays set until applied.
                playerController.pendingUpdates -= update.delta
                val pendingUpdates2 = playerController.pendingUpdates
                if (update.positionChanged) {
                    playerController.pendingPosition = update.newPosition
                    playerController.pendingReset = true
                }
                if (pendingUpdates2 == 0) {
                    val playbackPosition = update.playbackPosition as PlaybackPosition
                    val timeline = playbackPosition.timeline
                    // A switch from a non-empty to an empty timeline resets the pending window
                    // index to -1 and the position to 0.
                    if (!playerController.currentPosition.timeline.isEmpty() && timeline.isEmpty()) {
                        playerController.pendingWindowIndex = -1
                        playerController.pendingPositionUs = 0L
                    }
                    if (!timeline.isEmpty()) {
                        val windows = Arrays.asList(*(timeline as Timeline).windows)
                        // Windows map to period holders by index, so the two sizes must match or
                        // checkArgument throws.
                        Assertions.checkArgument(windows.size == playerController.periodHolders.size)
                        for (i in windows.indices) {
                            val builder = playerController.periodHolders[i] as PeriodHolder
                            val window = windows[i] as Timeline2
                            builder.timeline = window
                        }
                    }
                    var someAdjustment = true
                    val pendingReset = playerController.pendingReset
                    // unset time value
                    var star = -9223372036854775807L
                    if (pendingReset) {
                        // A reset to the same media id and the same last position counts as no
                        // adjustment.
                        if (playbackPosition.mediaId == playerController.currentPosition.mediaId && playbackPosition.positionUs == playerController.currentPosition.lastPositionUs) {
                            someAdjustment = false
                        }
                        if (someAdjustment) {
                            if (!timeline.isEmpty() && !playbackPosition.mediaId.isAd()) {
                                val mediaId = playbackPosition.mediaId
                                val positionUs = playbackPosition.positionUs
                                val windowUid = mediaId.periodUid
                                val period = playerController.periodCache
                                timeline.getPeriodByUid(windowUid, period)
                                // For example, positionUs 2_000_000 with durationUs 500_000 gives
                                // 2_500_000. Ads and empty timelines use the raw position instead.
                                star = positionUs + period.durationUs
                            } else {
                                star = playbackPosition.positionUs
                            }
                        }
                    } else {
                        someAdjustment = false
                    }
                    // The reset flag is cleared before the update is applied, whether or not an
                    // adjustment was made.
                    playerController.pendingReset = false
                    playerController.updatePlaybackInfo(playbackPosition, 1, someAdjustment, playerController.pendingPosition, star, -1, false)
                }
            }
            28 -> {
                val mediaRequest = target as MediaRequest
                val trackChangeEvent = payload as TrackChangeEvent
                mediaRequest.metricsSession.reportTrackChangeEvent(trackChangeEvent)
            }
            else -> {
                val requestMetrics = target as MediaRequest
                val metric = payload as NetworkEvent
                requestMetrics.metricsSession.reportNetworkEvent(metric)
            }
        }
    }
}
