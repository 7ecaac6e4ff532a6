package app.dispatch2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.UnsupportedSchemeException
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.camera.camera2.internal.t0_2
import androidx.camera.camera2.internal.u_2
import androidx.camera.camera2.internal.v_2
import androidx.media3.exoplayer.ExoPlaybackException
import com.facebook.login.DeviceAuthDialog
import com.google.android.gms.internal.auth.K_2
import com.brivinor.lightspeed.MediaLoaderResult
import com.brivinor.sharetohide.MediaMoverActivity
import app.vaultlist.VaultListAdapter
import app.analytics.MediaPlayerEvent
import app.analytics.MediaPlayerHost
import app.audio.AudioSessionHolder
import app.base.PendingCallbackHolder
import app.callbacks.CallbackHolder
import app.capture.ImageCaptureHolder
import app.concurrent.CancellableTask
import app.core.ComponentHolder
import app.core.LoginCallbackHolder
import app.events.AuthorityTask
import app.items.ItemListener
import app.items.ListItem
import app.jobs.ParentJob
import app.lifecycle.LifecycleTask
import app.media.loader.ContentUriMediaLoader
import app.media.BufferTracker
import app.media.ConnectivityAction
import app.media.LooperHandler
import app.media.MediaLog
import app.media2.PlaybackController
import app.media2.PlaybackHandler
import app.media2.PlayerCallback
import app.media2.ReceiverImpl
import app.playback.PlaybackState
import app.playback.PlaybackTimer
import app.recreate.ActivityCallbackWrapper
import app.recreate.ReflectCache
import app.reporting.ErrorReporterHolder
import app.resources.Closeable2
import app.resources.StoppableHolder
import app.fileops.DocumentFileWrapper
import app.fileops.DocumentFileWrapper2
import app.fileops.StorageEntry
import app.sync.CounterHolder
import app.tasks.TaskItem
import app.dispatch2.TaskRunner2
import app.tasks.TaskStates
import app.util.StringUtil
import app.util.UtilTask
import app.view.BitmapSaver
import app.view.ListHolder
import app.view.SurfaceHolder
import app.widget.CyclingTextView
import java.util.Locale

/**
 * Runs one of several actions picked by kind; target must have the type that kind casts to, or run
 * throws ClassCastException. Any kind not listed falls to the last branch and is treated as a
 * StoppableHolder.
 */
class ActivityComponent : Runnable {
	val kind: Int
	val target: Any?

	constructor(kind: Int, parent: Any?) {
		this.kind = kind
		target = parent
	}

	/**
	 * The tracker argument is not kept; this form always builds a kind 20 task around the message.
	 */
	constructor(tracker: PlayerCallback, message: PlaybackHandler) {

		kind = 20
		target = message

	}

	override fun run() {
		when (kind) {

			0 -> (target as ParentJob?)?.cancel(null)
			1 -> {
				val holder = target as PendingCallbackHolder
				val completer = holder.completer
				if (completer != null) {
					completer.set(null)
					holder.completer = null
				}
			}
			2 -> TaskRunner2.drain(target as TaskRunner2)
			3 -> {
				val item = target as TaskItem
				item.runner.update(TaskStates.from(item.state))
			}
			4 -> (target as LoginCallbackHolder).dispatch()

			5 -> {
				val host = (target as Activity)

				if (!host.isFinishing) {
					val mHandler = ReflectCache.handler
					val performResume = ReflectCache.relaunchMethod
					val sdk = Build.VERSION.SDK_INT
					if (sdk >= Build.VERSION_CODES.P) {
						host.recreate()
					} else {
						// Relaunch through the activity thread where possible, otherwise fall back to recreate()
						var recreated = false
						// On O and O_MR1 the relaunch path needs performResume, and every pre-P
						// relaunch needs one of the cached stop methods; otherwise it goes
						// straight to recreate().
						if ((sdk != Build.VERSION_CODES.O && sdk != Build.VERSION_CODES.O_MR1 || performResume != null)
							&& (ReflectCache.stopMethod != null || ReflectCache.stopMethodLegacy != null)
						) {
							try {
								val activityInfo = ReflectCache.tokenField.get(host)
								val activityThread = if (activityInfo != null) ReflectCache.threadField.get(host) else null

								if (activityInfo != null && activityThread != null) {
									val application = host.application
									val callbacks = ActivityCallbackWrapper(host)
									// Callbacks are registered before the relaunch so they see it;
									// removal is posted in finally so it is queued even when
									// invoke throws.
									application.registerActivityLifecycleCallbacks(callbacks)
									mHandler.post(LifecycleTask(2, callbacks, activityInfo))
									try {
										if (sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1) {
											performResume!!.invoke(
												activityThread, activityInfo
												,  null,  null,  0,  false,  null,  null,  false,  false
											)
										} else {
											host.recreate()
										}
									} finally {
										mHandler.post(UtilTask(2, application, callbacks))
									}
									recreated = true
								}
							} catch (t: Throwable) {
							}
						}
						// A missing token or thread, or any Throwable above, leaves recreated
						// false, so the activity is still recreated.
						if (!recreated) {
							host.recreate()
						}

					}
				}
			}

			6 -> {
				val tracker = target as BufferTracker
				val context = tracker.listenerRef.get()
				if (context != null) {
					val network = tracker.observer.networkType()
					val metrics = context.meter
					synchronized(metrics) {
						val current = metrics.networkType
						// Acts only when no type is tracked yet (0) or resets are enabled, and the
						// type changed or the country is still unknown.
						if ((current == 0 || metrics.resetOnNetworkChange) && (current != network || metrics.countryCode == null)) {
							metrics.networkType = network
							// For types 1, 0 and 8 only the new type is stored; the estimate and
							// samples are kept.
							if (network != 1 && network != 0 && network != 8) {
								if (metrics.countryCode == null) {
									val tm = metrics.context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
									val networkCountryIso = tm?.networkCountryIso
									metrics.countryCode = if (!TextUtils.isEmpty(networkCountryIso)) StringUtil.normalize(networkCountryIso) else StringUtil.normalize(Locale.getDefault().country)
								}
								metrics.bitrateEstimate = metrics.initialBitrate(network)

								val ts = SystemClock.elapsedRealtime()
								// Elapsed time is reported as 0 when no stream is active, and is
								// cut to Int.
								metrics.reportSample(if (metrics.streamCount > 0) (ts - metrics.sampleStartMs).toInt() else 0, metrics.sampleBytes, metrics.bitrateEstimate)
								metrics.sampleStartMs = ts
								metrics.sampleBytes = 0L
								metrics.totalBytes = 0L
								metrics.totalElapsedMs = 0L
								val percentile = metrics.percentile
								percentile.samples.clear()
								percentile.sortOrder = -1
								percentile.nextIndex = 0
								percentile.totalWeight = 0
							}
						}
					}
				}
			}

			7 -> {
				val capture = ((target as ComponentHolder).session as t0_2).q as ImageCaptureHolder?
				if (capture != null) {
					val stopCapture = capture.request
					K_2.c()
					// A request that already completed is left untouched.
					if (!stopCapture.completed && !stopCapture.cancelled) {
						stopCapture.cancelled = true
					}
				}
			}

			8 -> (target as ListHolder).refresh(false)
			9 -> (target as SurfaceHolder).update()
			10 -> (target as BitmapSaver).invalidate()
			11 -> (target as VaultListAdapter).notifyDataSetChanged()

			12 -> {
				val capture = target as u_2
				if (capture.c.n1 == 4 || capture.c.n1 == 5) {
					capture.c.K(false)
				}
			}

			13 -> {
				val capture = target as v_2
				if (capture.a.n1 == 10) {
					capture.a.D()
				}
			}

			14 -> (target as CancellableTask<*>).cancel(true)
			15 -> {
				val activity = target as MediaMoverActivity

				// Looper.prepare throws if this thread already has a looper, so this kind must run
				// on a thread without one.
				Looper.prepare()
				val action = activity.intent.action
				val intentUris = ArrayList<Uri>()
				// Permissions are persisted only when the incoming intent granted read access.
				val persist = (activity.intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0
				if (Intent.ACTION_SEND_MULTIPLE == action) {
					val streamUris = activity.intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
					if (streamUris != null) {
						intentUris.addAll(streamUris)
					}

				} else {
					val value = activity.intent.extras?.get(Intent.EXTRA_STREAM)
					val imageUri = if (value is Uri) value else null
					if (imageUri != null) {
						intentUris.add(imageUri)
					}
				}

				if (persist) {
					for (uri in intentUris) {
						try {
							activity.contentResolver.takePersistableUriPermission(uri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION)
						}
						catch (ignored: SecurityException) {
						}

					}
				}


				var resultLoader: MediaLoaderResult? = null
				// The first loader with no errors wins; if none succeeds, the last loader's result
				// is kept.
				for (loader in activity.handlers) {
					resultLoader = loader.load( intentUris)
					if (resultLoader!= null && resultLoader.errors == 0)
						break
				}

				// An empty handler list leaves the result null, which is handled as a failure
				// here.
				if (resultLoader == null || resultLoader.errors != 0) {
					val errorReporter = ErrorReporterHolder.getInstance()
					if (intentUris.isNotEmpty()) {
						val firstUri = intentUris[0]
						// Throws if the first URI has no authority.
						val authority = firstUri.authority!!
						val core = errorReporter.core
						core.workers.common.submit(AuthorityTask(4, core, authority))
					}
					errorReporter.recordException(UnsupportedSchemeException("app not yet supported"))
					resultLoader = MediaLoaderResult()
					resultLoader.errors++
				}

				// Permissions are released after loading whether or not it succeeded; URIs that
				// never held one are skipped through the ignored SecurityException.
				for (uri in intentUris) {
					try {
						activity.contentResolver.releasePersistableUriPermission(uri,
							Intent.FLAG_GRANT_READ_URI_PERMISSION)
					} catch (ignored: SecurityException) {
					}

				}
				activity.runOnUiThread(LoadedMediaTask(intentUris, resultLoader, activity, 5))
			}

			16 -> Toast.makeText((target as ContentUriMediaLoader).activity,
				"Unable to access Google Photos content. Try selecting the media directly from Vaulty instead.",
				Toast.LENGTH_LONG).show()
			17 -> {
				val holder = target as ReceiverHolder
				(holder.first as Context).unregisterReceiver(holder.second as ReceiverImpl?)
			}
			18 -> {
				val receiver = target as ReceiverImpl
				if (receiver.config.enabled)
					receiver.owner.player.updatePlayWhenReady(3, false)
			}
			19 -> {
				val controller = target as PlaybackController
				val holder = controller.audioState
				holder.sessionId = AudioSessionHolder.audioManager(controller.context).generateAudioSessionId()
				val message = ConnectivityAction(holder, holder.sessionId, 0)

				val looperHandler = holder.handler as LooperHandler
				// If the looper thread has died the message is dropped, though the new session id
				// is already stored.
				if (looperHandler.handler.looper.thread.isAlive) {
					looperHandler.post(message)
				}
			}

			20 -> {
				val message = target as PlaybackHandler
				try {
					// Wait for any thread holding the message lock before delivering it
					synchronized(message) {}
					try {
						message.target.handleMessage(message.type, message.payload)
					} finally {
						// Marked processed in finally, so the message is released even when the
						// handler throws.
						message.markProcessed(true)
					}
				} catch (e: ExoPlaybackException) {
					MediaLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
					// ExoPlaybackException is checked, so it is rethrown wrapped to leave run().
					throw RuntimeException(e)
				}
			}

			21 -> {
				val wrapper = target as DocumentFileWrapper2

				var holder: StorageEntry? = wrapper
				// A single file starts from its parent; the loop then deletes each empty folder
				// upwards and stops at the first non-empty one or the top.
				if (!(holder as DocumentFileWrapper).isDocumentTree())
					holder = holder.parent()

				while(holder != null && holder.listFiles().isEmpty()) {
					holder.delete()
					holder = holder.parent()
				}
			}

			22 -> {
				val player = target as MediaPlayerHost
				player.sendEvent(player.currentEventTime(),
					1028,
					MediaPlayerEvent(17))
				player.listeners.flush()
			}
			23 -> {
				val timer = target as PlaybackTimer
				// 300000 ms is five minutes; the count restarts after the timeout is flagged.
				if (timer.elapsedMs >= 300000L) {
					(timer.session.state as PlaybackState).timedOut = true
					timer.elapsedMs = 0L
				}
			}

			24 -> (target as DeviceAuthDialog).n0()

			25 -> {
				val holder = target as CallbackHolder
				val q = holder.listener as ItemListener?
				if (q != null) {
					q.bind( holder.item as ListItem , holder.view as View, true)
				}
			}
			26 -> {
				val holder = target as CounterHolder

				synchronized(holder.lock) {
					if (holder.released)
						// Once released, further decrements are ignored; return leaves run()
						// entirely.
						return

					// Reaching exactly zero finishes; dropping below zero records an
					// IllegalStateException instead.
					if (--holder.pending <= 0L) {
						if (holder.pending < 0L)
							holder.error = IllegalStateException()
						else {
							holder.finish()
						}
					}
				}
			}
			27 -> {
				val view = target as CyclingTextView

				// Shows the current message, then advances; with 3 messages index 2 shows the last
				// and wraps to 0. An empty list throws.
				view.setText(view.messages[view.index ++])
				if (view.index >= view.messages.size)
					view.index = 0
			}

			28 -> (target as Closeable2).close()
			 else -> {
				val holder = target as StoppableHolder
				holder.stopped = true
				holder.release()
			}
		}

	}


}
