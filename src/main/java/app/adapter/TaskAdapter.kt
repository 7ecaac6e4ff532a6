/*
 * Wraps one mutable target object and an integer kind so that a single class can serve as several
 * callbacks and helpers, depending on which constructor built it. Each constructor fixes the kind
 * and builds or stores the target, and each method casts target to the type it needs, so calling a
 * method on an adapter built for a different purpose throws ClassCastException. The uses are
 * animation specs that delegate to MultiAnimationSpec, cleanup when a capture session fails,
 * turning a Trace into a TraceProto, a load-state flow updated by a compare-and-set loop,
 * draw-transform helpers working on packed sizes, and pointer tracking that keeps state between
 * events in a LongMap.
 */
package app.adapter

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.TotalCaptureResult
import android.os.Build
import android.support.v4.media.session.a_2
import android.view.View
import android.view.autofill.AutofillManager
import androidx.camera.camera2.internal.C0_2
import androidx.camera.camera2.internal.G0_2
import androidx.camera.camera2.internal.h0_2
import androidx.camera.camera2.internal.x_2
import androidx.compose.animation.S_2
import androidx.compose.animation.core.A_2
import androidx.compose.animation.core.B_2
import androidx.compose.animation.core.p0
import androidx.compose.animation.core.q0
import androidx.compose.animation.core.r_2
import androidx.compose.material3.S0_2
import androidx.compose.material3.U0_2
import androidx.compose.material3.V0_2
import androidx.compose.material3.W_2
import androidx.compose.material3.b0_2
import androidx.compose.runtime.b1_2
import androidx.compose.runtime.i1_2
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.t_2
import androidx.compose.ui.input.pointer.o_2
import androidx.compose.ui.input.pointer.p_2
import androidx.compose.ui.input.pointer.q_2
import androidx.compose.ui.node.f_2
import androidx.compose.ui.platform.v_2
import androidx.compose.ui.text.platform.i_2
import androidx.compose.ui.text.platform.m_2
import app.multi.MultiAnimationSpec
import app.multi.PointerEvent
import app.util.array.ArrayUtils
import buffer.CustomBuffer
import camera.CameraCharacteristicsHolder
import collection.LongList
import collection.LongMap
import com.google.android.gms.internal.measurement.E1
import com.google.android.gms.internal.play_billing.h_2
import com.google.android.gms.internal.play_billing.n0_2
import com.google.firebase.perf.metrics.Counter
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.session.PerfSession
import network.perf.CaptureCallback
import errors.Errors
import fonts.FontLoadTracker
import futures.FutureCallback
import geometry.SizeHolder
import holder.ZoomableHolder
import interaction.Interaction
import kotlinx.coroutines.flow.U_2
import kotlinx.coroutines.flow.f0_2
import loadstate.Failed
import loadstate.Idle
import loadstate.LoadState
import loadstate.Loading
import loadstate.Partial
import logging.LogBuffer
import proto.TraceProto
import subsampling.LogLevel
import subsampling.SizeUtils
import unit.Density
import unit.PackedIntSize
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CancellationException

/**
 * Multi-purpose adapter whose behaviour is selected by [kind]; [target] holds the object it works on.
 */
class TaskAdapter : FutureCallback<Void?>, G0_2, q0<r_2> {
    /**
     * Only getAnimation, onFailure and getContainerColor branch on kind; every other method relies
     * only on the runtime type of target.
     */
    val  kind: Int
    /**
     * Constructors assign this, and no method shown reassigns it; a null target makes every cast
     * to a non-null type throw.
     */
    var  target: Any?

    constructor(  kind: Int, target: Any?){
        this.kind  = kind
        this.target  = target

    }


    // Get animation
    fun getAnimation(index: Int): A_2 = when (kind) {
        // Kind 10 holds the array built by the vector constructor, so index must be below
        // vector.b() or the array access throws; kind 11 ignores index.
        10 -> (target as Array<*>)[index] as B_2
        11 -> target as B_2
        else -> target as A_2
    }


    /**
     * The flag is ignored, so this gives the same result as this(kind, null).
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * The buffer argument is ignored; the adapter gets kind 4 and a null target.
     */
    constructor( buffer: LogBuffer ):this( 4, null)

    constructor(kind: Int) : this(kind, null) {
        // Kind 24 gets the LongMap that processPointers reads and writes, and kind 25 gets a
        // buffer. Every other kind gets a flow seeded with Idle, which getState and setState need.
        when (kind) {
            24 -> target = LongMap<p_2>(null)
            // The branch depends only on the runtime SDK level, and both buffer types get the same
            // 29.
            25 -> target = if (Build.VERSION.SDK_INT >= 28) LogBuffer(29) else CustomBuffer(29, false)
            else -> target = U_2.b(Idle)
        }
    }

    /**
     * Builds a kind 9 adapter whose target is an H_2 with a set to the friction value and b scaled
     * by the screen density.
     */
    constructor( density: Density): this( 9, null){
        val friction = S_2.a
        val calculator = androidx.compose.animation.H_2(0)
        calculator.a = friction
        val densityValue = density.density()
        val decelerationRate = androidx.compose.animation.I_2.a
        // 386.0878 is gravity in inches per second squared
        calculator.b = densityValue * 386.0878f * 160.0f * 0.84f
        this.target = calculator
    }

    /**
     * The input is copied first, so later writes to the caller's array do not reach the list.
     */
    constructor( values: LongArray?):this( 19, null){
        val list: LongList
        if (values != null) {
            val copy = Arrays.copyOf(values, values.size)
            list = LongList(copy.size)
            val size = list.size
            if (size < 0) {
                Errors.fail("")
            }
            if (copy.size != 0) {
                // The backing array grows to the larger of the needed size and 1.5 times the
                // current capacity; capacity 4 with 10 needed gives 10, and capacity 8 with 10
                // needed gives 12.
                val required = copy.size + size
                val content = list.content
                // Grow the backing array when it cannot hold the new elements
                if (content.size < required) {
                    list.content = Arrays.copyOf(content, Math.max(required, content.size * 3 / 2))
                }
                val grown = list.content
                val currentSize = list.size
                if (size != currentSize) {
                    ArrayUtils.copyInto(grown, grown, copy.size + size, size, currentSize)
                }
                // The new elements are copied in starting at index size, and size is then raised
                // by their count, so an empty input array leaves the list unchanged.
                ArrayUtils.copyInto(copy, grown, size, 0, copy.size)
                list.size += copy.size
            }
        } else {
            // With no input array the list is built with 16 instead of a copy.
            list = LongList(16)
        }
        target = list
    }

    /**
     * Kind 13 wraps either one B_2 per dimension, when a threshold vector is given, or a single
     * B_2, in the MultiAnimationSpec that the overridden interface methods delegate to.
     */
    constructor(dampingRatio: Float, stiffness: Float, visibilityThreshold: r_2?) : this(13, null) {
        val constant = p0.a
        val animations = if (visibilityThreshold != null) {
            TaskAdapter(visibilityThreshold, dampingRatio, stiffness)
        } else {
            TaskAdapter(dampingRatio, stiffness)
        }
        target = MultiAnimationSpec(animations)
    }

    /**
     * Kind 10 builds one B_2 for each of the vector.b() positions, all sharing the damping ratio
     * and stiffness but each taking that position's vector.a(i).
     */
    constructor(vector: r_2, dampingRatio: Float, stiffness: Float) : this(10, null) {
        val size = vector.b()
        val specs = arrayOfNulls<B_2>(size)
        for (i in 0 until size) {
            specs[i] = B_2(dampingRatio, stiffness, vector.a(i))
        }
        target = specs
    }

    /**
     * Kind 11 holds a single B_2 whose third argument is fixed at 0.01f.
     */
    constructor( dampingRatio: Float,  stiffness: Float):this( 11, null){
        target = B_2(dampingRatio, stiffness, 0.01f)
    }

    override fun a(): Boolean {
        // The cast makes this throw unless the adapter was built by the three-argument float
        // constructor; otherwise it returns false.
        target as MultiAnimationSpec
        return false
    }

    override fun i(
        playTimeNanos: Long,
        initialValue: r_2,
        targetValue: r_2,
        initialVelocity: r_2
    ): r_2 {
        // This and the three overrides below pass their arguments unchanged to the wrapped
        // MultiAnimationSpec.
        return (target as MultiAnimationSpec).i(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    override fun n(initialValue: r_2, targetValue: r_2, initialVelocity: r_2): Long {
        return (target as MultiAnimationSpec).n(initialValue, targetValue, initialVelocity)
    }

    override fun o(initialValue: r_2, targetValue: r_2, initialVelocity: r_2): r_2 {
        return (target as MultiAnimationSpec).o(initialValue, targetValue, initialVelocity)
    }

    override fun t(
        playTimeNanos: Long,
        initialValue: r_2,
        targetValue: r_2,
        initialVelocity: r_2
    ): r_2 {
        return (target as MultiAnimationSpec).t(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    override fun onFailure(t: Throwable) {
        when (kind) {
            6 -> {
                val session = target as h0_2
                // Everything for kind 6 runs while holding session.a, so the state read and the
                // call to e() cannot interleave with other code that locks the same object.
                synchronized(session.a) {
                    session.d.p()
                    val stateCodeValue = x_2.n(session.j_2)
                    // Only state codes 4, 5 and 6 lead to logging and e(), and a
                    // CancellationException never does.
                    if ((stateCodeValue == 4 || stateCodeValue == 5 || stateCodeValue == 6) && t !is CancellationException) {
                        a_2.K(
                            "CaptureSession",
                            "Opening session with fail " + x_2.p(session.j_2),
                            t
                        )
                        session.e()
                    }
                }
            }
            else -> {
                // Any kind other than 6 treats target as a C0_2 and cleans up first this session
                // and then every session listed before it in the registry.
                val session = target as C0_2
                synchronized(session.a) {
                    val surfaces = session.k
                    if (surfaces != null) {
                        for (deferrableSurface in surfaces as List<DeferrableSurface>) deferrableSurface.release()
                        // Setting the list to null after releasing means a second failure finds
                        // nothing to release.
                        session.k = null
                    }
                }
                session.u.c()
                val registry = session.b_3
                for (other in registry.y() as ArrayList<C0_2>) {
                    // Only entries listed before this session are cleaned; if the session is not
                    // in the list, every entry is cleaned.
                    if (other === session) break // Stop at ourself
                    synchronized(other.a) {
                        val surfaces = other.k
                        if (surfaces != null) {
                            for (deferrableSurface in surfaces as List<DeferrableSurface>) deferrableSurface.release()
                            other.k = null
                        }
                    }
                    other.u.c()
                }
                // The session leaves H0 only after all surface releases, under the registry's X
                // lock.
                synchronized(registry.X) {
                    (registry.H0 as LinkedHashSet<Any?>).remove(session)
                }
            }
        }
    }


    /**
     * Success needs no action, and the other empty overrides below are likewise no-ops.
     */
    override fun onSuccess(result: Void?) {}

    override fun h(interaction: Interaction) {}

    override fun b(result: TotalCaptureResult) {}

    override fun j() {}

    override fun g(): Float = 1.0f

    override fun d(): Float {
        // A missing value or one below 1.0 becomes 1.0, so 0.5 yields 1.0 while 4.0 yields 4.0.
        val maxZoom = (target as CameraCharacteristicsHolder).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) as Float?
        if (maxZoom == null) {
            return 1.0f
        }
        if (maxZoom < 1.0f) {
            return 1.0f
        }
        return maxZoom
    }

    /**
     * Builds the proto recursively, and counter values are read through get() while the method
     * runs.
     */
    fun buildTraceProto(): TraceProto {
        val builder = TraceProto.newBuilder()
        builder.setName((target as Trace).Y)
        builder.setStartTime((target as Trace).M0.b)
        val trace = target as Trace
        builder.setDuration(trace.M0.b(trace.N0))
        for (counter in (target as Trace).Z.values as Collection<Counter>) {
            val name = counter.b
            builder.putCounter(name, counter.q.get())
        }
        val subtraces = (target as Trace).J0
        if (!subtraces.isEmpty()) {
            for (subtrace in subtraces as ArrayList<Trace>) {
                // Each subtrace is wrapped in a new kind 1 adapter, so the recursion is as deep as
                // the trace nesting.
                builder.addSubtrace(TaskAdapter(1, subtrace).buildTraceProto())
            }
        }
        val attributes = (target as Trace).attributes
        // Each direct edit of builder.instance comes after copyOnWrite, the protobuf-lite builder
        // step taken before its instance is changed.
        builder.copyOnWrite()
        TraceProto.customAttributes(builder.instance as TraceProto).putAll(attributes)
        val owner = target as Trace
        // Snapshot the non-null sessions under the trace's lock
        val sessions = synchronized(owner.I0) {
            val nonNullSessions = ArrayList<PerfSession>()
            for (session in owner.I0 as List<PerfSession?>) {
                if (session != null) {
                    nonNullSessions.add(session)
                }
            }
            Collections.unmodifiableList(nonNullSessions)
        }
        val sessionProtos = PerfSession.b(sessions)
        // The session protos are added only when PerfSession.b returns non-null.
        if (sessionProtos != null) {
            val sessionList = Arrays.asList(*sessionProtos)
            builder.copyOnWrite()
            TraceProto.addAllSessions(builder.instance as TraceProto, sessionList)
        }
        return builder.build() as TraceProto
    }

    fun verifyTarget() {
        // This does nothing except throw ClassCastException when target is not an x_2.
        target as androidx.compose.runtime.x_2
    }

    fun getContainerColor(): Long {
        when (kind) {
            // For kind 16, when the node's color is unspecified, the S0_2 value is used if present
            // and specified, and otherwise the W_2 value. An unspecified V0 color with no S0_2
            // therefore returns the W_2 color.
            16 -> {
                val node = target as b0_2
                var result = (node.V0.q as V0_2).c
                // 16 is the packed value of an unspecified color
                if (result == 16L) {
                    val padding = f_2.i(node, U0_2.b) as S0_2?
                    if (padding != null) {
                        result = padding.a
                        if (result != 16L) {
                            return result
                        }
                    }
                    result = (f_2.i(node, W_2.a) as t_2).a
                }
                return result
            }
            else -> return (target as V0_2).c
        }
    }

    fun notifyViewVisibilityChanged(view: View, virtualId: Int, isVisible: Boolean) {
        // Below API 27 the call is skipped.
        if (Build.VERSION.SDK_INT >= 27) {
            (target as AutofillManager).notifyViewVisibilityChanged(view, virtualId, isVisible)
        }
    }

    /**
     * Stores the new content size, then updates the controller only when the derived origin size
     * differs from the stored one, so a repeated size triggers no log and no notification.
     */
    fun updateContentSize(contentSize: Long) {
        val scope = (target as ZoomableHolder).scope
        val packedSize = n0_2.J(contentSize)
        val sizeState = scope.contentSizeState
        val size = PackedIntSize(packedSize)
        (sizeState as b1_2<Any?>).value = size
        val controller = scope.controller
        val originSize = n0_2.D(packedSize)
        h_2.B()
        if (!SizeUtils.isEqual(controller.contentOriginSize, originSize)) {
            controller.contentOriginSize = originSize
            val logger = controller.logger
            val level = LogLevel.Debug
            // The message is logged only when Debug is at or above the logger's threshold.
            if (level.compareTo(logger.level) >= 0) {
                val message = "ZoomableState. contentOriginSize=" + SizeUtils.format(originSize)
                logger.pipeline.log(level, logger.tag, message)
            }
            controller.notifyStateChanged("contentOriginSizeChanged", false)
        }
    }


    /**
     * If the tracker reports load state 1, this returns a fixed true state. Otherwise it returns a
     * mutable false state and registers an i_2 holding that state and this adapter.
     */
    fun createLoadingState(): i1_2<Boolean> {
        val fontLoadState = FontLoadTracker.getInstance()
        if (fontLoadState.getLoadState() == 1) {
            return m_2(true)
        }
        val internalLoadState = androidx.compose.runtime.b_2.r(false)
        fontLoadState.registerInitCallback(i_2(internalLoadState, this))
        return internalLoadState
    }

    fun getState(): LoadState {

        // Works only for an adapter built by the kind-only constructor with a kind other than 24
        // or 25.
        return (target as f0_2<*>).value as LoadState
    }



    fun setState(newState: LoadState) {
        val state = target as f0_2<LoadState>
        // This is a compare-and-set retry loop, and h fails if another writer changed the value in
        // the meantime. Idle and Loading accept any new state, Partial accepts only a higher rank,
        // and Failed is final. A Partial of rank 2 offered rank 1 stays unchanged.
        do {
            val currentState = state.value
            val updatedState = when (currentState) {
                is Loading, Idle -> newState

                is Partial -> {
                    if (newState.rank > currentState.rank) newState
                    else currentState
                }
                is Failed -> currentState
            }
        } while (!state.h(currentState, updatedState))

    }

    /**
     * The size holds width in the high 32 bits and height in the low 32 bits. A 100×50 size inset
     * by 10 left, 10 right, 5 top and 5 bottom becomes 80×40, and the origin then moves by the
     * same m call that translate uses.
     */
    fun inset(left: Float, top: Float, right: Float, bottom: Float) {
        val drawContext = target as CaptureCallback
        val matrixScope = drawContext.matrix()
        val width = Float.fromBits((drawContext.size() shr 32).toInt()) - (right + left)
        val height = Float.fromBits((drawContext.size() and 0xffffffffL).toInt()) - (bottom + top)
        val widthBits = width.toRawBits().toLong()
        val packedSize = (height.toRawBits().toLong() and 0xffffffffL) or (widthBits shl 32)
        val sizeCompanion: Size.Companion = SizeHolder.companion
        // NaN also fails this test, because comparisons with NaN are false.
        if (!(Float.fromBits((packedSize shr 32).toInt()) >= 0.0f && Float.fromBits((packedSize and 0xffffffffL).toInt()) >= 0.0f)) {
            androidx.compose.ui.graphics.H_2.a("Width and height must be greater than or equal to zero")
        }
        drawContext.setSize(packedSize)
        matrixScope.m(left, top)
    }

    fun scaleAroundPivot(  scaleX: Float, scaleY: Float, pivot: Long){
        val matrixScope = (target as CaptureCallback).matrix()
        val pivotX = Float.fromBits((pivot shr 32).toInt())
        val pivotY = Float.fromBits((pivot and 0xffffffffL).toInt())
        // Moving to the pivot, calling b, then moving back keeps the pivot point in place; in any
        // other order the pivot would shift.
        matrixScope.m(pivotX, pivotY)
        matrixScope.b(scaleX, scaleY)
        matrixScope.m(-pivotX, -pivotY)
    }

    fun translate(x: Float, y: Float) {
        (target as CaptureCallback).matrix().m(x, y)
    }

    /**
     * Requires the kind 24 map, which keeps the last uptime, position and pressed flag of each
     * pointer between calls.
     */
    fun processPointers(event: PointerEvent, relativeScale: v_2): E1 {
        val pointerStates = target as LongMap<p_2>
        val eventPointers = event.changes as List<*>
        val pointers = LongMap<o_2>(eventPointers.size)
        val size = eventPointers.size
        for (index in 0 until size) {
            val newPointer = eventPointers[index] as q_2
            val targetId = newPointer.a
            val oldState = pointerStates.get(targetId)
            val previousUptime: Long
            val previousPosition: Long
            val previousPressed: Boolean
            // A pointer with no stored state reports its current uptime and position as the
            // previous ones and previousPressed as false. A later event for the same id gets the
            // saved values, with the position passed through relativeScale.D.
            if (oldState == null) {
                previousUptime = newPointer.b
                previousPosition = newPointer.d
                previousPressed = false
            } else {
                previousUptime = oldState.a
                previousPressed = oldState.c
                previousPosition = relativeScale.D(oldState.b)
            }
            val pointerId = newPointer.a
            pointers.set(
                pointerId,
                o_2(
                    pointerId, newPointer.b, newPointer.d, newPointer.e, newPointer.f,
                    previousUptime, previousPosition, previousPressed,
                    newPointer.g, newPointer.i, newPointer.j, newPointer.k
                )
            )
            // Remember pressed pointers, forget released ones
            val pressed = newPointer.e
            // Keeping only pressed pointers bounds the map to pointers currently down, so one that
            // lifts and lands again starts as new.
            if (pressed) {
                pointerStates.set(targetId, p_2(newPointer.b, newPointer.c, pressed))
            } else {
                pointerStates.remove(targetId)
            }
        }
        return E1(pointers, event)
    }

}
