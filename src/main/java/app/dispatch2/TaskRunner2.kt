package app.dispatch2

import android.content.Context
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.database.StaleDataException
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.a_2
import android.util.Pair
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.camera.camera2.internal.P_2
import androidx.camera.camera2.internal.Q_2
import androidx.camera.camera2.internal.t0_2
import androidx.camera.core.internal.h_2
import androidx.fragment.app.d_2
import androidx.fragment.app.k0_2
import androidx.lifecycle.T_2
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.G_2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.c_2
import androidx.work.impl.f_2
import androidx.work.impl.k_2
import androidx.work.impl.t_2
import app.callbacks.CompleterFuture
import app.callbacks.CompletionCallback
import app.capture.ControlSession
import app.capture.SessionEntry
import app.collections.FixedList
import app.collections.ListBuilder
import app.compat.SurfaceSyncGroups
import app.config.ConfigSnapshot
import app.core.ConfigBundle
import app.fensatix.FensaTix
import app.db.DbQueries
import app.emoji.EmojiLoader
import app.emojiconfig.EmojiConfigs
import app.events.EventConnector
import app.events.EventConnectorImpl
import app.fonts.ExecutorLoadCallback
import app.fonts.FontMetadataLoader
import app.functions.ValueProducer
import app.iap.ListenerInvocationHandler
import app.iap.ParamsBillingClient
import app.iap.PurchaseListenerHandler
import app.iap.QueryRequest
import app.iap.Reflection
import app.iap.ReflectiveBillingClient
import app.inject.LazyProvider
import app.loading.LoadCallback
import app.media.MultiTypeHolder
import app.media.Transactions
import app.media3.MediaCache
import app.media3.VaultMediaItem
import app.mediasource.LoadData
import app.mediasource.PeriodId
import app.perf.MetricDispatcher
import app.perfmodel.AppState
import app.perfmodel.GaugePayload
import app.perfmodel.MetricMessage
import app.perfmodel.NetworkPayload
import app.perfmodel.TracePayload
import app.playback.MediaPlayerHost
import app.player.EventRelay
import app.media2.PlaybackController
import app.player.PlayerEventHost
import app.playercore.PeriodHolder
import app.playercore.PlayerHandle
import app.preview.PreviewSession
import app.registry.ExtrasHolder
import app.remoteconfig.PersonalizationLogger
import app.share.ShareListener
import app.state.ResultRelay
import app.state.StateSource
import app.tasks.CallbackTask
import app.util.Conditions
import app.util.SurfaceControls
import app.workdata.ObjectPair
import app.workdata.WorkNameQueries
import app.workops.CancelWork
import app.workutil.WorkSpecs
import com.facebook.FacebookException
import com.facebook.FacebookServiceException
import com.facebook.login.CustomTabLoginMethodHandler
import com.facebook.login.LoginClient
import com.facebook.login.NativeAppLoginMethodHandler
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.SessionManager
import com.brivinor.data.ShareProvider
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.HideService
import com.brivinor.lightspeed.MoveResult
import com.brivinor.sharetohide.MediaMoverActivity
import kotlin.jvm.internal.n_2
import java.lang.reflect.Proxy
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Runnable that performs one of several small tasks, selected by [kind], on the objects it holds.
 */
class TaskRunner2(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val kind: Int) : Runnable {
    /**
     * Each kind casts first, second and third to the types its branch expects, so a holder built
     * with a mismatched kind throws ClassCastException here. Any kind outside 0 to 28 runs the
     * cursor branch.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val atomicBoolean = first as AtomicBoolean
                val callback = second as CompletionCallback
                val result = third as ValueProducer
                // The flag is read once, before producing. If it is already set, this runnable
                // never completes the callback.
                if (!atomicBoolean.get()) {
                    try {
                        // Any Throwable from produce, Errors included, goes to setException
                        // instead of leaving run.
                        callback.set(result.produce())
                    } catch (th: Throwable) {
                        callback.setException(th)
                    }
                }
            }

            1 -> {
                val atomicBoolean2 = first as AtomicBoolean
                val callback2 = second as CompletionCallback
                val result2 = third as n_2
                if (!atomicBoolean2.get()) {
                    try {
                        callback2.set((result2 as ValueProducer).produce())
                    } catch (th2: Throwable) {
                        callback2.setException(th2)
                    }
                }
            }

            2 -> {
                val multiTypeHolder = first as MultiTypeHolder
                val view = second as SurfaceView
                val transaction = third as SyncedRunnable
                val rootSurfaceControl = view.rootSurfaceControl
                // Without a root surface control, no group is created and transaction never runs.
                if (rootSurfaceControl != null) {
                    val surfaceSyncGroup = SurfaceSyncGroups.create()
                    multiTypeHolder.target = surfaceSyncGroup
                    // checkState throws if add returns false, so transaction runs only once the
                    // root is in the group.
                    Conditions.checkState(surfaceSyncGroup.add(rootSurfaceControl, CallbackTask(2)))
                    transaction.run()
                    // A new transaction is applied to the root only after transaction has run
                    // inside the group.
                    SurfaceControls.applyTransaction(rootSurfaceControl, Transactions.newTransaction())
                }
            }

            3 -> {
                val th3 = first as Throwable?
                val entry = second as ResultRelay
                val list = third as List<*>?
                if (th3 != null) {
                    entry.listener.onFailure(th3)
                } else {
                    entry.listener.onSuccess(list)
                }
            }

            4 -> {
                val arrayList = first as ArrayList<*>
                val observer = second as T_2
                val str = third as String
                try {
                    var match: Any? = null
                    // Only the first source whose id equals str is used. A non-StateSource element
                    // throws ClassCastException, which the catch below does not handle.
                    for (item in arrayList) {
                        if ((item as StateSource).id == str) {
                            match = item
                            break
                        }
                    }
                    val stateSource = match as StateSource?
                    if (stateSource != null) {
                        val stateData = stateSource.stateData
                        if (stateData != null) {
                            stateData.k(observer)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                }
            }

            5 -> {
                val arrayList2 = first as ArrayList<*>
                val moveResult = second as MoveResult
                val mediaMoverActivity = third as MediaMoverActivity
                val size = arrayList2.size
                val failedCount = moveResult.failedCount
                val outOfSpaceItems = moveResult.outOfSpaceItems
                // The checks run in a fixed priority: failures, then skips, then out-of-space
                // items, then success. Only one message is shown.
                if (failedCount > 0) {
                    // The plural count is the number of requested items, not failedCount. A
                    // duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText(App.Companion.getContext(), App.Companion.getContext().getResources().getQuantityText(2131886097, size), 1).show()
                } else {
                    if (moveResult.skippedCount > 0) {
                        Toast.makeText(App.Companion.getContext(), App.Companion.getContext().getResources().getQuantityText(2131886095, size), 1).show()
                    } else {
                        if (!outOfSpaceItems.isEmpty()) {
                            val vaultDirectory = (mediaMoverActivity.settings as AppSettings).findVaultDirectory()
                            HideService.Companion.showOutOfSpaceDialog(mediaMoverActivity, vaultDirectory, outOfSpaceItems, mediaMoverActivity.storage)
                        } else {
                            Toast.makeText(App.Companion.getContext(), App.Companion.getContext().getResources().getQuantityText(2131886096, size), 1).show()
                        }
                    }
                }
                // Finishing happens on every path, including right after the out-of-space dialog
                // is requested.
                mediaMoverActivity.finish()
            }

            6 -> {
                val eventHost = first as PlayerEventHost
                val listBuilder = second as ListBuilder
                val periodId = third as PeriodId?
                val mediaPlayerHost = eventHost.analytics as MediaPlayerHost
                val periods = listBuilder.build()
                val tracker: t0_2 = mediaPlayerHost.queueTracker
                val player: PlayerHandle = mediaPlayerHost.player
                tracker.X = FixedList.copyOf(periods)
                // H0 and I0 change only for a non-empty list. In that case a null periodId throws
                // NullPointerException.
                if (!periods.isEmpty()) {
                    tracker.H0 = periods.get(0) as PeriodId?
                    tracker.I0 = periodId!!
                }
                // Z is computed only while it is still null, so later runs keep the first value.
                if (tracker.Z == null) {
                    tracker.Z = t0_2.t(player, tracker.X as FixedList?, tracker.H0 as PeriodId?, tracker.q as PeriodHolder?)
                }
                tracker.E((player as PlaybackController).currentState())
            }

            7 -> {
                val eventRelay = first as EventRelay
                val pair = second as Pair<*, *>
                val loadData = third as LoadData
                (eventRelay.owner.analytics as MediaPlayerHost).reportLoadData(pair.first as Int?, pair.second as PeriodId?, loadData)
            }

            8 -> {
                val workDatabase = first as WorkDatabase
                val str2 = second as String
                val workManager = third as t_2
                val workNameQueries: WorkNameQueries = workDatabase.v()
                // The second argument of acquire is the bind count, matching the single
                // placeholder bound at index 1.
                val sQLiteQuery = RoomSQLiteQuery.acquire("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)", 1)
                sQLiteQuery.bindString(1, str2)
                val roomDatabase: RoomDatabase = workNameQueries.database
                roomDatabase.b()
                val cursor = DbQueries.query(roomDatabase, sQLiteQuery)
                // All ids are read before any cancel, so the cursor is already closed when
                // CancelWork runs.
                val ids = try {
                    val list = ArrayList<String>(cursor.count)
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(0))
                    }
                    list
                } finally {
                    cursor.close()
                    sQLiteQuery.d()
                }
                for (str3 in ids) {
                    CancelWork.cancel(workManager, str3)
                }
            }

            9 -> {
                val customTabLoginMethodHandler = first as CustomTabLoginMethodHandler
                val request = second as LoginClient.Request
                val bundle = third as Bundle
                try {
                    // If i throws, the success call below is skipped and n gets the exception with
                    // a null bundle.
                    customTabLoginMethodHandler.i(request, bundle)
                    customTabLoginMethodHandler.n(request, bundle, null)
                } catch (e2: FacebookException) {
                    customTabLoginMethodHandler.n(request, null, e2)
                }
            }

            10 -> {
                val nativeAppLoginMethodHandler = first as NativeAppLoginMethodHandler
                val request2 = second as LoginClient.Request
                val bundle2 = third as Bundle
                try {
                    nativeAppLoginMethodHandler.i(request2, bundle2)
                    nativeAppLoginMethodHandler.o(request2, bundle2)
                } catch (e3: FacebookServiceException) {
                    val facebookRequestError = e3.q
                    nativeAppLoginMethodHandler.n(request2, facebookRequestError.Y, facebookRequestError.a(), facebookRequestError.q.toString())
                } catch (e4: FacebookException) {
                    nativeAppLoginMethodHandler.n(request2, null, e4.message, null)
                }
            }

            11 -> {
                val controlSession = first as ControlSession
                val configBundle = third as ConfigBundle
                val task = second as CompletionCallback
                try {
                    // set(null) is reached only if addOptions returns. RuntimeExceptions fail the
                    // task, and other Throwables leave run with the task still pending.
                    controlSession.pendingOptions.addOptions(configBundle)
                    task.set(null)
                } catch (e5: RuntimeException) {
                    task.setException(e5)
                }
            }

            12 -> {
                val controlSession2 = first as ControlSession
                val runnable = second as Runnable
                val runnable1 = third as Runnable
                // Exactly one of the two runnables runs, chosen by isActive at the moment run
                // executes.
                if (controlSession2.isActive) {
                    runnable.run()
                } else {
                    runnable1.run()
                }
            }

            13 -> (first as ExtrasHolder).handleEntry(second as SessionEntry, third as Map.Entry<*, *>)

            14 -> {
                val previewSession = first as PreviewSession
                val configBundle2 = third as ConfigBundle
                val task2 = second as CompletionCallback
                try {
                    // set(null) is reached only if addOptions returns. RuntimeExceptions fail the
                    // task, and other Throwables leave run with the task still pending.
                    previewSession.pendingOptions.addOptions(configBundle2)
                    task2.set(null)
                } catch (e6: RuntimeException) {
                    task2.setException(e6)
                }
            }

            15 -> {
                val previewSession2 = first as PreviewSession
                val runnable4 = second as Runnable
                val runnable5 = third as Runnable
                // Exactly one of the two runnables runs, chosen by isActive at the moment run
                // executes.
                if (previewSession2.isActive) {
                    runnable4.run()
                } else {
                    runnable5.run()
                }
            }

            16 -> ShareProvider.Companion.startSetAs(first as VaultMediaItem, second as Context, third as ShareListener)

            17 -> {
                val pipeline = first as Q_2
                val task3 = second as CompletionCallback
                val atomicReference = third as AtomicReference<*>
                a_2.i("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi")
                val screenFlash = pipeline.d
                val jCurrentTimeMillis = System.currentTimeMillis()
                // The deadline is three seconds from now. For example, a clock of 1,000,000 ms
                // gives 1,003,000 ms.
                val expirationTimeMillis = TimeUnit.SECONDS.toMillis(3L) + jCurrentTimeMillis
                // The listener may be null if the reference was never set.
                val listener = atomicReference.get() as P_2?
                (screenFlash as h_2).a(expirationTimeMillis, listener)
                // The completer is set once a returns.
                task3.set(null)
            }

            18 -> {
                val viewGroup = first as ViewGroup
                val view2 = second as View
                val animationEffect = third as d_2
                // The view transition ends before c is called with the effect.
                viewGroup.endViewTransition(view2)
                (animationEffect.c.b_3 as k0_2).c(animationEffect)
            }

            19 -> {
                val processor = first as f_2
                val completerFuture = second as CompleterFuture
                val workerWrapper = third as G_2
                // If get is interrupted or the future failed, reschedule stays true.
                var reschedule = true
                try {
                    reschedule = completerFuture.delegate.get() as Boolean
                } catch (e7: InterruptedException) {
                } catch (e8: ExecutionException) {
                }
                synchronized(processor.k) {
                    val workId = WorkSpecs.generationalId(workerWrapper.a)
                    val workSpecId = workId.workSpecId
                    // b runs only when c returns this exact wrapper instance, so a different
                    // wrapper held under the same id is left in place.
                    if (processor.c(workSpecId) === workerWrapper) {
                        processor.b(workSpecId)
                    }
                    WorkLogger.get().debug(f_2.l, f_2::class.java.simpleName + " " + workSpecId + " executed; reschedule = " + reschedule)
                    // Listeners are notified while the lock is still held, each with the same id
                    // and reschedule flag.
                    for (listener in processor.j as ArrayList<*>) {
                        (listener as c_2).a(workId, reschedule)
                    }
                }
            }

            20 -> {
                val objectPair = first as ObjectPair
                val kVar = second as k_2
                val extrasHolder = third as ExtrasHolder
                (objectPair.first as f_2).g(kVar, extrasHolder)
            }

            21 -> SessionManager.b(first as SessionManager, second as Context, third as PerfSession)

            22 -> {
                val metricDispatcher = first as MetricDispatcher
                val tracePayload = second as TracePayload
                val appState = third as AppState
                val builder = MetricMessage.newBuilder()
                // copyOnWrite runs before instance is mutated, so the field is written into the
                // builder's own message.
                builder.copyOnWrite()
                MetricMessage.setTrace(builder.instance as MetricMessage, tracePayload)
                metricDispatcher.dispatch(builder, appState)
            }

            23 -> {
                val metricDispatcher2 = first as MetricDispatcher
                val networkPayload = second as NetworkPayload
                val appState2 = third as AppState
                val builder2 = MetricMessage.newBuilder()
                // copyOnWrite runs before instance is mutated, so the field is written into the
                // builder's own message.
                builder2.copyOnWrite()
                MetricMessage.setNetworkRequest(builder2.instance as MetricMessage, networkPayload)
                metricDispatcher2.dispatch(builder2, appState2)
            }

            24 -> {
                val metricDispatcher3 = first as MetricDispatcher
                val gaugePayload = second as GaugePayload
                val appState3 = third as AppState
                val builder3 = MetricMessage.newBuilder()
                // copyOnWrite runs before instance is mutated, so the field is written into the
                // builder's own message.
                builder3.copyOnWrite()
                MetricMessage.setGauge(builder3.instance as MetricMessage, gaugePayload)
                metricDispatcher3.dispatch(builder3, appState3)
            }

            25 -> {
                val emojiLoader = first as EmojiLoader
                val loadCallback = second as LoadCallback
                val threadPoolExecutor = third as ThreadPoolExecutor
                try {
                    // A null config is thrown so that the catch below reports it like any other
                    // failure.
                    val emojiConfig = EmojiConfigs.create(emojiLoader.context) ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val fontMetadataLoader = emojiConfig.loader as FontMetadataLoader
                    // The executor is set under the loader's lock before load starts.
                    synchronized(fontMetadataLoader.lock) { fontMetadataLoader.executor = threadPoolExecutor }
                    emojiConfig.loader.load(ExecutorLoadCallback(loadCallback, threadPoolExecutor))
                } catch (th4: Throwable) {
                    loadCallback.onFailed(th4)
                    // The executor is shut down only on failure. On success it stays alive for the
                    // load callbacks.
                    threadPoolExecutor.shutdown()
                }
            }

            26 -> {
                val personalizationLogger = first as PersonalizationLogger
                val str4 = second as String
                val configSnapshot = third as ConfigSnapshot
                val store = personalizationLogger.store
                val eventConnector = (store.first as LazyProvider).get() as EventConnector?
                if (eventConnector != null) {
                    val assignments = configSnapshot.assignments
                    // Nothing is logged unless assignments and values are both non-empty.
                    if (assignments.length() >= 1) {
                        val values = configSnapshot.values
                        if (values.length() >= 1) {
                            val optJSONObject = assignments.optJSONObject(str4)
                            if (optJSONObject != null) {
                                val optString = optJSONObject.optString("choiceId")
                                // optString returns an empty string when choiceId is absent, and
                                // that case is skipped.
                                if (!optString.isEmpty()) {
                                    @Suppress("UNCHECKED_CAST")
                                    val choices = store.second as MutableMap<Any?, Any?>
                                    // The check and update happen together under the map's lock,
                                    // so a choiceId already recorded for this key is logged only
                                    // once. The events themselves are sent outside the lock.
                                    synchronized(choices) {
                                        if (optString == choices[str4]) {
                                            return
                                        }
                                        choices[str4] = optString
                                    }
                                    val bundle3 = Bundle()
                                    bundle3.putString("arm_key", str4)
                                    bundle3.putString("arm_value", values.optString(str4))
                                    bundle3.putString("personalization_id", optJSONObject.optString("personalizationId"))
                                    // armIndex is -1 when the entry has no armIndex.
                                    bundle3.putInt("arm_index", optJSONObject.optInt("armIndex", -1))
                                    bundle3.putString("group", optJSONObject.optString("group"))
                                    val eventConnectorImpl = eventConnector as EventConnectorImpl
                                    eventConnectorImpl.logEvent("fp", bundle3, "personalization_assignment")
                                    val bundle4 = Bundle()
                                    bundle4.putString("_fpid", optString)
                                    eventConnectorImpl.logEvent("fp", bundle4, "_fpc")
                                }
                            }
                        }
                    }
                }
            }

            27 -> {
                val billingClient = first as ReflectiveBillingClient
                val queryRequest = second as QueryRequest
                val runnable2 = third as Runnable
                // While the class is flagged as crashing, the whole query is skipped.
                if (!FensaTix.isObjectCrashing(ReflectiveBillingClient::class.java)) {
                    try {
                        val listenerClass = billingClient.listenerClass
                        val proxy = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf<Class<*>>(listenerClass), PurchaseListenerHandler(billingClient, queryRequest, runnable2))
                        val clientClass = billingClient.clientClass
                        val queryMethod = billingClient.queryMethod
                        var client: Any? = null
                        if (!FensaTix.isObjectCrashing(billingClient)) {
                            try {
                                client = billingClient.client
                            } catch (th5: Throwable) {
                                FensaTix.handleThrowable(billingClient, th5)
                            }
                        }
                        // If reading the client failed or was skipped, the method is still invoked
                        // with a null receiver.
                        Reflection.invokeMethod(clientClass, queryMethod, client, queryRequest.productType, proxy)
                    } catch (th5: Throwable) {
                        // Any Throwable here is recorded against the class, which is what the
                        // check above reads.
                        FensaTix.handleThrowable(ReflectiveBillingClient::class.java, th5)
                    }
                }
            }

            28 -> {
                val paramsBillingClient = first as ParamsBillingClient
                val queryRequest2 = second as QueryRequest
                val runnable3 = third as Runnable
                // While the class is flagged as crashing, the whole query is skipped.
                if (!FensaTix.isObjectCrashing(ParamsBillingClient::class.java)) {
                    try {
                        val listenerClass2 = paramsBillingClient.listenerClass
                        val proxy2 = Proxy.newProxyInstance(listenerClass2.classLoader, arrayOf<Class<*>>(listenerClass2), ListenerInvocationHandler(paramsBillingClient, arrayOf<Any?>(queryRequest2, runnable3), 1))
                        val clientClass2 = paramsBillingClient.clientClass
                        val queryMethod2 = paramsBillingClient.queryMethod
                        var client2: Any? = null
                        if (!FensaTix.isObjectCrashing(paramsBillingClient)) {
                            try {
                                client2 = paramsBillingClient.client
                            } catch (th6: Throwable) {
                                FensaTix.handleThrowable(paramsBillingClient, th6)
                                client2 = null
                            }
                        }
                        val paramsBuilderClass = paramsBillingClient.paramsBuilderClass
                        var params: Any? = null
                        if (!FensaTix.isObjectCrashing(paramsBillingClient)) {
                            try {
                                // The params are built in three steps: a static newBuilder call
                                // with no receiver, then the type setter, then build.
                                val paramsBuilder = Reflection.invokeMethod(paramsBillingClient.paramsClass, paramsBillingClient.newBuilderMethod, null)
                                val typedBuilder = Reflection.invokeMethod(paramsBuilderClass, paramsBillingClient.setTypeMethod, paramsBuilder, queryRequest2.productType)
                                params = Reflection.invokeMethod(paramsBuilderClass, paramsBillingClient.buildMethod, typedBuilder)
                            } catch (th6: Throwable) {
                                FensaTix.handleThrowable(paramsBillingClient, th6)
                            }
                        }
                        // client2 and params may each be null if their step failed or was skipped.
                        // The query is invoked anyway.
                        Reflection.invokeMethod(clientClass2, queryMethod2, client2, params, proxy2)
                    } catch (th6: Throwable) {
                        // Any Throwable here is recorded against the class, which is what the
                        // check above reads.
                        FensaTix.handleThrowable(ParamsBillingClient::class.java, th6)
                    }
                }
            }

            else -> {
                val cursor = first as Cursor
                val uri = second as Uri
                val mediaCache = third as MediaCache
                try {
                    val items = MediaCache.Companion.fillWindow(cursor, uri)
                    // The cache is updated before notifyChanged, so listeners read the new entry.
                    mediaCache.cache.put(uri, items)
                    mediaCache.notifyChanged()
                } catch (e9: IllegalStateException) {
                } catch (e10: StaleDataException) {
                } catch (e11: CursorIndexOutOfBoundsException) {
                    e11.printStackTrace()
                } catch (e12: NullPointerException) {
                    e12.printStackTrace()
                }
            }
        }
    }

    /**
     * The task is stored second and the bundle third, the order kind 11 casts them in.
     */
    constructor(controlSession: ControlSession, configBundle: ConfigBundle, task: CompletionCallback) : this(controlSession, task, configBundle, 11)

    /**
     * The task is stored second and the bundle third, the order kind 14 casts them in.
     */
    constructor(previewSession: PreviewSession, configBundle: ConfigBundle, task: CompletionCallback) : this(previewSession, task, configBundle, 14)

    /**
     * The completer is stored second and the reference third, the order kind 17 casts them in.
     */
    constructor(pipeline: Q_2, atomicReference: AtomicReference<*>, completer: CompletionCallback) : this(pipeline, completer, atomicReference, 17)

    /**
     * Stored as kind 1, which casts result back to ValueProducer. Kind 0 is reached only through
     * the primary constructor.
     */
    constructor(atomicBoolean: AtomicBoolean, callback: CompletionCallback, result: ValueProducer) : this(atomicBoolean, callback, result as n_2, 1)
}
