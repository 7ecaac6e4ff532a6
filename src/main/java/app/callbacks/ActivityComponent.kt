package app.callbacks

import adapters.FutureAdapter
import analytics.Analytics
import analytics.AnalyticsImpl
import android.app.Activity
import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.camera.camera2.internal.t0_2
import androidx.camera.core.ImageCaptureException
import androidx.media3.common.PlaybackException
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import billing.BillingOutcome
import billing.BillingResultListener
import billing.PurchaseOutcome
import billing.PurchaseUpdateListener
import bytes.ParsableBytes
import bytes.TimedPayloadConsumer
import capture.PendingCapture
import captions.CaptionUtil
import codec.CodecDetails
import codec.CodecLookup
import codec.CodecMatcher
import collect.FrozenList
import collect.FrozenLists
import com.brivinor.di.settings.AppSettingsImpl
import com.brivinor.lightspeed.LightspeedDirections
import com.brivinor.settings.SettingsFragment
import com.brivinor.syncsetup.SyncSetupFragment
import compat.CompatWrapper
import concurrent.ObservableFuture
import config.RemoteConfigStore
import coroutines.TaskLauncher
import directions.SettingsDirections
import events.ListenerEvent
import executors.DirectExecutors
import extractor.SeiHolder
import futures.FutureCompleter
import futures.FutureResolver
import idling.PendingCounter
import imaging.CameraStore
import imaging.ImageAvailableListener
import imaging.ImageSource
import inputcontent.InputContentInfoImpl
import java.util.TreeSet
import navigation.NavigationExt
import output.SettableResult
import output.SurfaceOutputHandle
import playback.DecoderStats
import playback.ListenerNotifier
import player.MediaInfo
import player.PlayerListener
import player.PlayerState
import player.TrackGroupInfo
import player.TracksInfo
import prefs.PreferenceChangeCallback
import prefs.PreferenceClickCallback
import app.wiring.BillingClientWrapper
import purchases.PurchaseHandlerTask
import remoteconfig.ConfigParameterHandler
import results.CompletedFuture
import runnables.DispatchRunnable
import scheduling.IoScheduler
import state.DataState
import stats.PlaybackEvent
import stats.PlaybackStatsCollector
import tasks.TaskCompleteListener
import tasks.TaskResult
import text.CueBatch
import trackselection.SelectionParameters
import trackselection.TrackCandidate
import trackselection.TrackInfoFactory
import viewcompat.ContentBuilder
import viewcompat.LegacyContentBuilder
import viewcompat.ViewCompatHelper
import widget.CompatEditText

/**
 * One class serves many callback interfaces: kind picks the behaviour and target is cast to the
 * type that kind expects. A kind paired with the wrong target type throws ClassCastException.
 */
class ActivityComponent(val kind: Int, val target: Any?) : FutureResolver, ImageAvailableListener, ListenerEvent,
	PreferenceChangeCallback, PreferenceClickCallback, PurchaseUpdateListener, BillingResultListener,
	TimedPayloadConsumer, ActivityResultCallback<Any?>, TaskCompleteListener, CodecMatcher, TrackInfoFactory {

	/**
	 * Only kind and target are kept; the event argument is not stored.
	 */
	constructor(event: PlaybackEvent, target: Any?, kind: Int):
		this(kind, target)

	override fun invoke(listener: Any) {
		when (kind) {
			10 -> (listener as PlayerListener).onMediaInfoChanged(target as MediaInfo)

			11 -> (listener as PlayerListener).onTracksInfoChanged(target as TracksInfo)

			12 -> (listener as PlayerListener).onCues(target as CueBatch)

			13 -> (listener as PlayerListener).onMediaInfoChanged((target as ListenerNotifier).player.mediaInfo)

			14 -> (listener as PlayerListener).onStateChanged(target as PlayerState)

			16 -> (listener as PlaybackStatsCollector).lastError = target as PlaybackException

			else -> {
				(listener as PlaybackStatsCollector).let {
					// These add to running totals, so every call accumulates.
					it.droppedFrames += (target as DecoderStats).droppedFrames
					it.skippedFrames += (target as DecoderStats).skippedFrames
				}
			}

		}
	}

	override fun matches(codec: Any): Int {
		val targ = (target as androidx.media3.common.b_2)
		val currentFormat = (codec as CodecDetails).mimeType
		// The result is 1 only when the MIME type matches the primary or alternative type and the
		// codec both supports and can run the format. Otherwise it is 0.
		return if ((currentFormat.equals(targ.n) || currentFormat.equals(CodecLookup.alternativeMimeType(targ)))
			&& codec.supportsFormat(targ, false) && codec.isFormatFunctional(targ)) {
			1
		}else{
			0
		}
	}

	override fun setBillingResult(billingResult: BillingOutcome) {
		(target as kotlin.jvm.internal.x_2).b = billingResult
	}

	override fun create(rendererIndex: Int, group: TrackGroupInfo, supports: IntArray): FrozenList {
		val parameters = target as SelectionParameters
		val builder = FrozenLists.builder()
		// One candidate per track. supports must have at least group.length entries.
		for (index in 0 until group.length) {
			builder.add(TrackCandidate(rendererIndex, group, index, parameters, supports[index]))
		}
		return builder.build()
	}

	override fun onPurchasesUpdated(billingResult: BillingOutcome, purchases: List<Any?>?) {
		val wrapper = target as BillingClientWrapper
		val answer = wrapper.resultChannel
		Log.d("BillingClientWrapper", "purchasesUpdatedListener $billingResult")
		// Code 0 with a non-null list is the only success path. The purchases are handled on the
		// IO scheduler.
		if (billingResult.responseCode == 0 && purchases != null) {
			TaskLauncher.launch(wrapper.scope, IoScheduler.INSTANCE, null, PurchaseHandlerTask(purchases, wrapper, null), 2)
			answer.offer(DataState(PurchaseOutcome(billingResult, purchases)))
		} else {
			// A failed or null update still sends a result, with an empty purchase list.
			answer.offer(DataState(PurchaseOutcome(billingResult, emptyList())))
		}
	}

	override fun onConfigFetched(remoteConfig: TaskResult) {
		val tSubscribeExp = target as PendingCounter?
		if (remoteConfig.isSuccessful()) {
			Log.d("RemoteConfig", "Remote Config fetched and activated")
			val updated = remoteConfig.getResult() as Boolean?
			val handler = RemoteConfigStore.remoteConfig.parameterHandler
			// Collect every known parameter key from the activated and default configs
			val keys = TreeSet<String>()
			val activated = handler.activatedCache.cached()
			if (activated != null) {
				keys.addAll(ConfigParameterHandler.keysWithPrefix("", activated))
			}
			val defaults = handler.defaultsCache.cached()
			if (defaults != null) {
				keys.addAll(ConfigParameterHandler.keysWithPrefix("", defaults))
			}
			RemoteConfigStore.keys = keys
			// The counter is decremented only after a successful fetch. A failed fetch leaves it
			// unchanged.
			tSubscribeExp?.let { exp ->
				val counterVal = exp.counter.decrementAndGet()
				if (counterVal == 0) {
					SystemClock.uptimeMillis()
				}
				// A negative value means more decrements than increments, and check throws
				// IllegalStateException.
				check(!(counterVal <= -1)) { "Counter has been corrupted! counterVal=$counterVal" }
			}
			Log.d("RemoteConfig", "Config params updated: $updated")
		} else {
			Log.d("RemoteConfig", "Remote Config fetch failed")
		}
	}

	override fun onImageAcquired(source: ImageSource) {
		when (kind) {
			1 -> {
				val targ = (target as ImageReaderWrapper)
				// The pending count is raised under the lock before the image is handled.
				synchronized(targ.lock) {
					targ.pendingImages++
				}
				targ.handleImageAvailable(source)
			}
			else -> {
				val targ = (target as t0_2)
				try {
					val image = source.acquireLatest()
					if (image != null) {
						targ.B(image)
					} else {
						// Notify image capture error of no image acquired.
						val pending = targ.q as PendingCapture?
						if (pending != null) {
							val requestId = pending.id
							val exception = ImageCaptureException("Failed to acquire latest image", null)
							com.google.android.gms.internal.auth.K_2.c()
							// The pending capture is read again and its id compared with the one
							// saved above. If another capture replaced it in between, nothing is
							// reported.
							val current = targ.q as PendingCapture?
							if (current != null && current.id == requestId) {
								val callback = current.callback
								val request = callback.request
								com.google.android.gms.internal.auth.K_2.c()
								if (!callback.aborted) {
									com.google.android.gms.internal.auth.K_2.c()
									val remaining = request.remainingRetries
									val retry: Boolean
									// Each failure uses one retry from the request's budget. For
									// example, remainingRetries 2 becomes 1 and the capture is
									// retried. At 0 the error goes to the request's executor
									// instead and no retry happens.
									if (remaining > 0) {
										request.remainingRetries = remaining - 1
										retry = true
									} else {
										retry = false
									}
									if (!retry) {
										com.google.android.gms.internal.auth.K_2.c()
										request.executor.execute(DispatchRunnable(17, request, exception))
									}
									// The callback is completed and failed before any retry
									// starts, so the retry never reuses this completer.
									callback.markComplete()
									callback.completer.setException(exception)
									if (retry) {
										callback.retryControl.retry(request)
									}
								}
							}
						}
					}
				} catch (exception: IllegalStateException) {
					// Notify image capture error of unable to acquire image.
					val pending = targ.q as PendingCapture?
					if (pending != null) {
						val requestId = pending.id
						val captureException = ImageCaptureException("Failed to acquire latest image", exception)
						com.google.android.gms.internal.auth.K_2.c()
						val current = targ.q as PendingCapture?
						if (current != null && current.id == requestId) {
							val callback = current.callback
							val request = callback.request
							com.google.android.gms.internal.auth.K_2.c()
							if (!callback.aborted) {
								com.google.android.gms.internal.auth.K_2.c()
								val remaining = request.remainingRetries
								var retry = false
								if (remaining > 0) {
									request.remainingRetries = remaining - 1
									retry = true
								}
								if (!retry) {
									com.google.android.gms.internal.auth.K_2.c()
									request.executor.execute(DispatchRunnable(17, request, captureException))
								}
								callback.markComplete()
								callback.completer.setException(captureException)
								if (retry) {
									callback.retryControl.retry(request)
								}
							}
						}
					}
				}
			}
		}
	}

	override fun onPreferenceClick(preference: Preference): Boolean {
		val fragment = target as SettingsFragment
		val packageName = fragment.S().packageName
		(fragment.analytics as AnalyticsImpl).logEvent(0L, packageName, "click", preference.key)

		when (preference.key) {
			"vaults" -> {
				NavigationExt.navigateSafely(fragment, SettingsDirections.actionToVaultsSettingsFragment())
				return true
			}
			"upgrade" -> {
				NavigationExt.navigateSafely(fragment, LightspeedDirections.actionGlobalSubscribeFragment())
				return true
			}
			"sync" -> {
				// A logged-in account goes to backup settings; otherwise it goes to sync setup.
				if (fragment.driveAccountManager.isLoggedIn()) {
					NavigationExt.navigateSafely(fragment, SettingsDirections.actionToOnlineBackupSettingsFragment())
					return true
				}
				NavigationExt.navigateSafely(fragment, SettingsDirections.actionSettingsFragmentToSyncSetupFragment())
				return true
			}
			"about" -> {
				NavigationExt.navigateSafely(fragment, SettingsDirections.actionToAboutSettingsFragment())
				return true
			}
			"media" -> {
				NavigationExt.navigateSafely(fragment, SettingsDirections.actionToMediaSettingsFragment())
				return true
			}
			"security" -> {
				NavigationExt.navigateSafely(fragment, SettingsDirections.actionToSecuritySettingsFragment())
				return true
			}
		}

		// Unknown keys return false so default preference handling still runs.
		return false
	}

	override fun onPreferenceChange(preference: Preference, newValue: Any?) {
		(target as CheckBoxPreference).A(preference.g() && newValue == true)
	}

	/**
	 * Returns a label string for the future being attached; the completer is kept by the target.
	 */
	override fun attachCompleter(completer: FutureCompleter): Any {
		return when (kind) {
			0 -> {
				val targ = (target as CameraSystem)
				targ.loader.stop()
				val store = targ.cameraStore
				// Under the store lock, an empty store returns the existing deinit future, or an
				// already completed one if there is none. Otherwise one deinit future is created
				// and reused by later shutdowns while cameras remain.
				val future: ObservableFuture = synchronized(store.lock) {
					if (store.cameras.isEmpty()) {
						store.deinitFuture ?: CompletedFuture.EMPTY
					} else {
						var deinitFuture = store.deinitFuture
						if (deinitFuture == null) {
							// Kind 9 hands this future's completer to the store under its lock.
							deinitFuture = FutureAdapter.create(ActivityComponent(9, store))
							store.deinitFuture = deinitFuture
						}

						// Cameras are added to releasingCameras before the map is cleared, so each
						// one stays tracked until its release listener runs.
						store.releasingCameras.addAll(store.cameras.values)
						for (camera in store.cameras.values) {
							camera.release().addListener(
								DispatchRunnable(22, store, camera), DirectExecutors.direct(),
							)
						}
						store.cameras.clear()

						deinitFuture
					}
				}
				// The caller's completer is only completed once the deinit future finishes, on the
				// target's executor.
				future.addListener(DispatchRunnable(4, targ, completer), targ.executor)
				"CameraX shutdownInternal"
			}
			9 -> {
				val targ = (target as CameraStore)
				synchronized(targ.lock) {
					targ.deinitCompleter = completer
				}
				"CameraRepository-deinit"
			}
			24 -> {
				val targ = (target as SettableResult)
				targ.completer = completer
				"SettableFuture hashCode: " + targ.hashCode()
			}
			else -> {
				(target as SurfaceOutputHandle).closeCompleter = completer
				"SurfaceOutputImpl close future complete"
			}
		}
	}

	fun commitContent(contentInfo: CompatWrapper, flags: Int, opts: Bundle?): Boolean {
		val view = target as CompatEditText
		val sdkInt = Build.VERSION.SDK_INT
		var res = opts
		// Flag 1 asks for a temporary read permission on the content URI
		if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags and 1) != 0) {
			// If the permission request fails, the content is rejected and false is returned.
			try {
				(contentInfo.impl as InputContentInfoImpl).requestPermission()
			} catch (e: Exception) {
				Log.w("InputConnectionCompat",
					"Can't insert content from IME; requestPermission() failed", e)
				return false
			}
			val timing = (contentInfo.impl as InputContentInfoImpl).unwrap() as Parcelable

			// The options are copied so the caller's Bundle is not modified.
			res = if (res == null) Bundle() else Bundle(res)
			res.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", timing)
		}

		val service = (contentInfo.impl as InputContentInfoImpl)
		val linkURI = ClipData(
			service.getDescription(),
			ClipData.Item(service.getContentUri())
		)
		// Source 2: the content was supplied by an input method
		val builder: ContentBuilder = if (sdkInt >= Build.VERSION_CODES.S) {
			CompatWrapper(linkURI, 2)
		} else {
			LegacyContentBuilder().apply {
				clip = linkURI
				source = 2
			}
		}
		builder.setLinkUri(service.getLinkUri())
		builder.setExtras(res)
		val result = ViewCompatHelper.performReceiveContent(view, builder.build())
		// Returns true only when performReceiveContent returns null.
		return result == null
	}

	override fun dispatchTimed(time: Long, obj: ParsableBytes) {
		when (kind) {
			// Kind 2 parses SEI payloads; every other kind parses CC data into the same outputs.
			2 -> CaptionUtil.consumeSei(time, obj, (target as SeiHolder).outputs)
			else -> CaptionUtil.consumeCcData(time, obj, (target as SeiHolder).outputs)
		}
	}

	override fun onActivityResult(result: Any?) {
		when (kind) {
			20 -> {
				(target as com.facebook.login.i_2).invoke(result as ActivityResult)
			}
			else -> {
				(target as SyncSetupFragment).apply {
					val activityResult = (result as ActivityResult)
					// Results other than RESULT_OK do nothing: no sync, no navigation and no
					// event.
					if (activityResult.resultCode == Activity.RESULT_OK) {
						syncAdapter.queueSync(U())

						if (u()) {
							androidx.navigation.fragment.d_2.a(this).e()
						}

						(settings as AppSettingsImpl).onSyncAuthorized()
						Analytics.sendEvent(analytics as AnalyticsImpl, "FirstRun", "Step", "account_selected_and_authorized")
					}
				}
			}
		}
	}
}
