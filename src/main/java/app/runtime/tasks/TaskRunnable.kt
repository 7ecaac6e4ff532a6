/*
 * Carries one small job chosen by kind and runs it against target and payload, which must already
 * have the types that kind casts them to, or run() throws ClassCastException. The jobs forward
 * playback metrics to a session, pass work ids to WorkCancellation, wire input and output surfaces
 * for the single and dual GL effect processors, relay renderer events into analytics and player
 * listeners, and swap or release surfaces and textures. Several kinds only forward payload to one
 * call on target. Kinds 11 and 15 mirror each other for the two processor types, as do 10 and 16,
 * and 4 and 19.
 */
package app.runtime.tasks

import android.content.Context
import android.database.Cursor
import android.graphics.SurfaceTexture
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageWriter
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.os.Handler
import android.util.Size
import android.view.Surface
import androidx.activity.D_2
import androidx.camera.camera2.internal.H0_2
import androidx.room.v_2
import androidx.room.y_2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.t_2
import app.actions.PairedAction
import app.audio.AudioOutputRenderer
import app.audio.RelayTask
import app.audio.RendererEventRelay
import app.audio.TrackSetup
import app.camcore.OutputEvent
import app.camcore.StatsEvent
import app.camcore.SurfaceDemand
import app.camcore.TransformDelivery
import app.camcore.TransformInfo
import app.capture.CaptureResolver
import app.common.UnitValue
import app.consumers.Receiver
import app.dbsupport.QueryRunner
import app.dualeffects.DualInputReleaseHandler
import app.dualeffects.DualSurfaceProcessor
import app.effects.InputReleaseHandler
import app.effects.OutputCloseHandler
import app.effects.OutputTarget
import app.effects.SnapshotRequest
import app.effects.SurfaceEffectProcessor
import app.engine.DecodeStats
import app.engine.FrameSizeEvent
import app.engine.PlayerListener
import app.events.LogTags
import app.events.ValueConsumer
import app.functions.ProgressListener
import app.futurebuild.FutureFactory
import app.futureops.FuturePropagation
import app.futures.CancellableResult
import app.futures.CompletionHandle
import app.gl.GlChecks
import app.jobrequests.JobRequest
import app.jobs.JobQueue
import app.media.FrameSize
import app.perf.PerfPreferences
import app.perfproto.MetricBuilder
import app.perfproto.MetricMessage
import app.perfproto.ProcessState
import app.persistence.SinkHolder
import app.persistence.TagQueries
import app.pipes.EventPipe
import app.pipes.EventPipeImpl
import app.pipes.PipeItem
import app.player.LoadController
import app.player.PeriodId
import app.render.LoadResult
import app.sinks.SinkCallback
import app.spherical.SurfaceSwitcher
import app.video.VideoSink
import app.viewsupport.BackNavigationObserver
import com.google.firebase.perf.metrics.AppStartTrace
import com.google.protobuf.p_2
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

// Runnable whose kind selects which small task it performs on target and payload.
class TaskRunnable(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            // Kinds 0 to 2 differ only in the payload type and in which report method of the
            // request's session receives it.
            0 -> {
                val request = target as MediaRequest
                val event = payload as PlaybackErrorEvent
                request.session.reportPlaybackErrorEvent(event)
            }

            1 -> {
                val request = target as MediaRequest
                val metrics = payload as PlaybackMetrics
                request.session.reportPlaybackMetrics(metrics)
            }

            2 -> {
                val request = target as MediaRequest
                val event = payload as PlaybackStateEvent
                request.session.reportPlaybackStateEvent(event)
            }

            // The handle is completed with null before result is cancelled with true, always in
            // that order.
            3 -> {
                val handle = target as CompletionHandle
                val result = payload as CancellableResult
                handle.complete(null)
                result.cancel(true)
            }

            4 -> {
                val relay = target as RendererEventRelay
                // The empty synchronized block only waits until no other thread holds the stats
                // monitor, which gives this thread a happens-before edge with the last holder.
                // Nothing from stats is read here.
                synchronized(payload as DecodeStats) {}
                val listener = relay.listener
                val tag = LogTags.DEFAULT
                // The event is timed against the period the analytics queue is currently reading,
                // not against anything taken from stats.
                val analytics = listener.player.analytics
                analytics.dispatch(
                    analytics.eventTimeFor(analytics.queue.readingPeriod as PeriodId),
                    1013,
                    AnalyticsEvent(25),
                )
            }

            5 -> {
                val callback = target as SinkCallback
                val setup = payload as TrackSetup
                val relay = (callback.owner as AudioOutputRenderer).eventRelay
                val handler: Handler? = relay.handler
                // With no handler the setup is dropped and nothing is posted. Otherwise
                // RelayTask(relay, setup, 9) runs later on that handler's thread instead of this
                // one.
                if (handler != null) {
                    handler.post(RelayTask(relay, setup, 9))
                }
            }

            6 -> {
                val manager = target as t_2
                // The UUID is turned into its string form because the cancel call takes an id
                // string.
                val id = (payload as UUID).toString()
                WorkCancellation.cancel(manager, id)
            }

            // Every matching id is collected into a list, and the finally block runs
            // cursor.close() and statement.d() before any cancellation starts. Those two calls run
            // even if reading a row throws.
            7 -> {
                val database = target as WorkDatabase
                val manager = payload as t_2
                val queries: TagQueries = database.v()
                // The 1 matches the single ? placeholder in the SQL, and the tag string is then
                // given to statement.k with index 1.
                val statement = y_2.K0.acquire(
                    "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM worktag WHERE tag=?)",
                    1,
                )
                statement.k(1, "offline_ping_sender_work")
                val roomDatabase: v_2 = queries.database as WorkDatabase_Impl
                roomDatabase.b()
                val cursor: Cursor = QueryRunner.query(roomDatabase, statement)
                val ids =
                    try {
                        // The list is presized to cursor.count. An empty result leaves it empty,
                        // so the loop below cancels nothing.
                        val list = ArrayList<String>(cursor.count)
                        while (cursor.moveToNext()) {
                            list.add(cursor.getString(0))
                        }
                        list
                    } finally {
                        cursor.close()
                        statement.d()
                    }
                for (id in ids) {
                    WorkCancellation.cancel(manager, id)
                }
            }

            8 -> (target as H0_2).onImageReleased(payload as ImageWriter)
            9 -> {
                val processor = target as SurfaceEffectProcessor
                val request = payload as SnapshotRequest
                // The request is only queued on processor.snapshotRequests here; this task renders
                // nothing.
                processor.snapshotRequests.add(request)
            }

            10 -> {
                val processor = target as SurfaceEffectProcessor
                val output = payload as OutputTarget
                // OutputCloseHandler gets 0 here and 1 in kind 16 for the dual processor. The
                // surface is attached to the renderer before it is recorded in outputSurfaces
                // under its output.
                val surface = output.obtainSurface(processor.glExecutor, OutputCloseHandler(0, processor, output))
                processor.renderer.attachOutputSurface(surface)
                processor.outputSurfaces.put(output, surface)
            }

            11 -> {
                val processor = target as SurfaceEffectProcessor
                val request = payload as SurfaceDemand
                // inputCount is raised before the GL checks, so it has already grown if a check
                // throws.
                processor.inputCount++
                val renderer = processor.renderer
                GlChecks.checkFlag(renderer.initialized as AtomicBoolean, true)
                GlChecks.checkThread(renderer.glThread as Thread)
                val textureId = renderer.textureId
                // The SurfaceTexture wraps the renderer's texture id, and its default buffer size
                // follows the request. For example, a 1920x1080 resolution gives a 1920x1080
                // buffer.
                val texture = SurfaceTexture(textureId)
                texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
                val surface = Surface(texture)
                val executor = processor.glExecutor
                val action = PairedAction(12, processor, request)
                val info: TransformInfo? =
                    synchronized(request.lock) {
                        request.transformListener = action
                        request.transformExecutor = executor
                        request.transformInfo
                    }
                if (info != null) {
                    executor.execute(TransformDelivery(action, info, 0))
                }
                request.provideSurface(
                    surface,
                    processor.glExecutor,
                    InputReleaseHandler(processor, request, texture, surface),
                )
                // The frame-available listener is attached last, after the surface has been handed
                // to the request, and its callbacks run on processor.glHandler.
                texture.setOnFrameAvailableListener(processor, processor.glHandler)
            }

            // The receiver is read from the AtomicReference when the task runs, not when it is
            // built, so a later change to the reference is seen.
            12 -> {
                val output = target as OutputTarget
                ((payload as AtomicReference<*>).get() as Receiver).accept(OutputEvent(output))
            }

            13 -> (target as ValueConsumer).accept(payload)
            14 -> (target as LoadController).onLoadFinished(payload as LoadResult)
            15 -> {
                val processor = target as DualSurfaceProcessor
                val request = payload as SurfaceDemand
                processor.inputCount++
                val renderer = processor.renderer
                val primary = request.primary
                val resolution: Size = request.resolution
                GlChecks.checkFlag(renderer.initialized as AtomicBoolean, true)
                GlChecks.checkThread(renderer.glThread as Thread)
                // request.primary picks the primary or secondary texture id, and the new texture
                // is stored in the matching processor field.
                val textureId = if (primary) renderer.primaryTextureId else renderer.secondaryTextureId
                val texture = SurfaceTexture(textureId)
                texture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(texture)
                request.provideSurface(
                    surface,
                    processor.glExecutor,
                    DualInputReleaseHandler(processor, texture, surface),
                )
                // Only the secondary texture gets the frame-available listener, so primary frames
                // are not signalled to the processor from here.
                if (primary) {
                    processor.primaryTexture = texture
                } else {
                    processor.secondaryTexture = texture
                    texture.setOnFrameAvailableListener(processor, processor.glHandler)
                }
            }

            16 -> {
                val processor = target as DualSurfaceProcessor
                val output = payload as OutputTarget
                val surface = output.obtainSurface(processor.glExecutor, OutputCloseHandler(1, processor, output))
                processor.renderer.attachOutputSurface(surface)
                processor.outputSurfaces.put(output, surface)
            }

            17 -> {
                val holder = target as SinkHolder
                val size = payload as FrameSize
                (holder.sink as VideoSink).listener.onFrameSize(size)
            }

            18 -> {
                val relay = target as RendererEventRelay
                val size = payload as FrameSize
                val listener = relay.listener
                val tag = LogTags.DEFAULT
                val player = listener.player
                // The size is stored on the player before listeners get event 25, so a listener
                // that reads player.frameSize finds the new value.
                player.frameSize = size
                player.listeners.send(25, FrameSizeEvent(size))
            }

            19 -> {
                val relay = target as RendererEventRelay
                val stats = payload as DecodeStats
                synchronized(stats) {}
                val listener = relay.listener
                val tag = LogTags.DEFAULT
                val analytics = listener.player.analytics
                // As in kind 4, the empty synchronized block waits on the stats monitor. The event
                // time is computed once and used both for dispatch and inside StatsEvent, so the
                // two match.
                val eventTime = analytics.eventTimeFor(analytics.queue.readingPeriod as PeriodId)
                analytics.dispatch(eventTime, 1020, StatsEvent(eventTime, stats, 17))
            }

            20 -> {
                val switcher = target as SurfaceSwitcher
                val texture = payload as SurfaceTexture
                val oldTexture = switcher.texture
                val oldSurface = switcher.surface
                // Every listed player is switched to the new Surface before the old texture and
                // surface are released. Iterating the CopyOnWriteArrayList walks a snapshot, so
                // listeners added or removed meanwhile don't disturb the loop. On the first swap
                // both old values are null and the safe calls skip release.
                val newSurface = Surface(texture)
                switcher.texture = texture
                switcher.surface = newSurface
                for (listener in switcher.listeners as CopyOnWriteArrayList<PlayerListener>) {
                    listener.player.setOutputSurface(newSurface)
                }
                oldTexture?.release()
                oldSurface?.release()
            }

            21 -> (target as JobQueue).submit(payload as JobRequest)
            22 -> {
                val preferences = target as PerfPreferences
                val context = payload as Context?
                if (preferences.sharedPreferences == null && context != null) {
                    preferences.sharedPreferences = context.getSharedPreferences("FirebasePerfSharedPrefs", 0)
                }
            }

            23 -> {
                val listener = target as ProgressListener
                val message = payload as String
                try {
                    // This reports 0, 10 and so on up to 90 out of 100, in ten calls 100 ms apart,
                    // about one second in all. 100 itself is never reported here, and an interrupt
                    // during a sleep ends the loop early.
                    for (progress in 0..90 step 10) {
                        listener.onProgress(progress, 100, message)
                        Thread.sleep(100L)
                    }
                } catch (e: InterruptedException) {
                    // Interrupted: stop reporting progress.
                }
            }

            24 -> {
                val trace = target as AppStartTrace
                val builder: p_2 = payload as MetricBuilder
                trace.q.c(builder.h() as MetricMessage, ProcessState.FOREGROUND_BACKGROUND)
            }

            25 -> {
                val pipe = target as EventPipe
                val item = payload as PipeItem
                val unit = UnitValue.INSTANCE
                (pipe as EventPipeImpl).deliver(item, unit)
            }

            26 -> {
                val activity = target as androidx.activity.m_2
                val dispatcher = payload as D_2
                activity.lifecycle.a(BackNavigationObserver(1, dispatcher, activity))
            }

            // session.u() is called once, and its result is captured in the resolver before the
            // future is built and passed on with handle.
            27 -> {
                val session = target as androidx.camera.camera2.internal.l_2
                val handle = payload as CompletionHandle
                val token = session.u()
                FuturePropagation.propagate(FutureFactory.fromResolver(CaptureResolver(token, session)), handle)
            }

            28 -> {
                val callbacks = target as androidx.camera.camera2.internal.j
                val result = payload as TotalCaptureResult
                // Matches go into a separate set and are removed after the loop, because removing
                // from the HashSet while iterating it would throw ConcurrentModificationException.
                // Callbacks whose b(result) returns false stay pending for later results.
                val matched = HashSet<androidx.camera.camera2.internal.k_2>()
                val pending = callbacks.b as HashSet<androidx.camera.camera2.internal.k_2>
                for (callback in pending) {
                    if (callback.b(result)) {
                        matched.add(callback)
                    }
                }
                if (!matched.isEmpty()) {
                    pending.removeAll(matched)
                }
            }

            else -> {
                // Any kind not matched above, negatives included, lands here and releases the
                // surface first and then the texture.
                val surface = target as Surface
                val texture = payload as SurfaceTexture
                surface.release()
                texture.release()
            }
        }
    }
}
