/*
 * Fits one abstract base into several roles, all sharing the single innerResources slot: an
 * evaluator for functions of a fixed arity, a helper for player commands over PlaybackController,
 * a visibility check on a fragment operation, and accessors for annotations, receiver type and the
 * measurement store. Each constructor fills that slot with one kind of object, and each role's
 * methods cast it back, so an instance supports only the methods that match how it was built. The
 * player methods cast this to PlaybackController and call checkThread before reading repeat mode,
 * shuffle or commands. Every navigation ends in the abstract seekTo. Arithmetic calls go from
 * applyX to checkArity to invokeX, and complex inputs become NaN.
 */
package app.dispatch

import app.calc.Function1Value
import app.collect.MediaTrackLists
import app.dispatch5.AppContextHolder
import app.dispatch5.AppMeasurementImpl
import app.dispatch5.EventStore
import app.dispatch5.UploadLogger
import app.media2.PeriodHolder
import app.media2.PlaybackController
import app.media2.PlaylistChangeEvent
import app.media2.SourceHolder
import app.media2.SourceTimeline
import app.mediasource.PlayOrder
import app.mediasource.PlayableSource
import app.mediautil.BufferMath
import app.receivers.TypedReceiver
import app.state.StateHandle
import app.time.TimeProvider
import app.types.ReceiverType
import android.content.Context
import android.view.View
import androidx.fragment.app.k0_2
import androidx.fragment.app.m0_2
import androidx.media3.common.IllegalSeekPositionException
import com.google.android.gms.internal.ads.Od
import java.util.ArrayList
import java.util.Random
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotated
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import org.javia.arity.ArityException

abstract class BasePlayerAdapter : PlayerEvents, Annotated, AppContextHolder, TypedReceiver {
    /**
     * Holds whatever the chosen constructor received. getAnnotations, getType, prepareCurrent,
     * hasSameVisibility and the window queries each cast it to a different type, so an instance
     * built for another role fails with ClassCastException. The no-argument constructor leaves it
     * null.
     */
    var innerResources: Any? = null

    constructor(measurement: AppMeasurementImpl) {
        com.google.android.gms.common.internal.o_2.i(measurement)
        innerResources = measurement
    }

    constructor(annotations: Annotations) {
        innerResources = annotations
    }

    constructor(receiverType: ReceiverType) {
        innerResources = receiverType
    }

    /**
     * Variant 2 stores the result of b_2.r(false), 8 stores null, and any other value stores a
     * fresh AppEventQueue. Only that last choice lets getCurrentPositionMs and the window
     * predicates cast innerResources successfully.
     */
    constructor(variant: Int) {
        when (variant) {
            2    -> innerResources = androidx.compose.runtime.b_2.r(false)
            8    -> innerResources = null
            else -> innerResources = AppEventQueue()
        }
    }

    constructor(stateHandle: StateHandle) {
        innerResources = stateHandle
    }

    constructor(operation: k0_2) {
        innerResources = operation
    }

    constructor()

    /**
     * checkArity compares this against the argument count before every applyX call evaluates
     * anything.
     */
    abstract val expectedArity: Int

    abstract val titleResId: String

    /**
     * Every navigation method below ends here. It passes -9223372036854775807L as positionMs
     * whenever it targets a window rather than a position, and sets repeatCurrent to true only
     * when the target is the current window.
     */
    abstract fun seekTo(windowIndex: Int, positionMs: Long, repeatCurrent: Boolean)

    abstract fun handleEvent(event: Od)

    /**
     * eventStore, toolingDispatcher, context, timeProvider and uploadLogger all throw
     * NullPointerException here without condition, so callers must reach them only through a
     * subclass that overrides them.
     */
    override fun eventStore(): EventStore {
        throw NullPointerException()
    }

    /**
     * Adds deltaMs to the current position, caps the sum at the duration unless the duration
     * equals -9223372036854775807L, then raises it to at least 0. Example: position 5000, delta
     * 10000 and duration 12000 give min(15000, 12000) = 12000; a delta of -8000 gives -3000, which
     * is raised to 0.
     */
    fun seekByOffset(command: Int, deltaMs: Long) {
        val controller = this as PlaybackController
        val target = controller.currentPosition() + deltaMs
        val duration = controller.duration()
        val max = Math.max(if (duration != -9223372036854775807L) Math.min(target, duration) else target, 0L)
        seekTo(controller.currentWindowIndex(), max, false)
    }

    /**
     * Example: with expectedArity 2, a call with args 3 throws an ArityException with the message
     * "Expected 2 arguments, got 3".
     */
    fun checkArity(args: Int) {
        if (args != expectedArity) {
            throw ArityException(StringBuilder("Expected ").append(expectedArity).append(" arguments, got ").append(args).toString())
        }
    }

    /**
     * invokeNullary, invokeUnary and invokeBinary do not compute a value; each throws an
     * ArityException carrying its own argument count of 0, 1 or 2.
     */
    fun invokeNullary(): Double {
        val obj = 0
        throw ArityException(obj)
    }

    fun invokeUnary(a: Double): Double {
        val obj = 1
        throw ArityException(obj)
    }

    fun invokeBinary(a: Double, b: Double): Double {
        val obj = 2
        throw ArityException(obj)
    }

    /**
     * Dispatches on the array length to the fixed-arity forms. Any length above two throws
     * ArityException with that length.
     */
    fun invokeArray(args: DoubleArray): Double {
        val length = args.size
        if (length == 0) {
            return invokeNullary()
        }
        if (length == 1) {
            return invokeUnary(args[0])
        }
        if (length != 2) {
            throw ArityException(args.size)
        }
        return invokeBinary(args[0], args[1])
    }

    /**
     * The arity is checked first, so a mismatch throws even for complex input. A value with a
     * non-zero imaginary part then skips invokeUnary and yields NaN.
     */
    fun applyUnary(x: Function1Value): Function1Value {
        checkArity(1)
        var a = Double.NaN
        if (x.im == 0.0) {
            a = invokeUnary(x.re)
        }
        return Function1Value(a)
    }

    /**
     * Both arguments must be real. If either imaginary part is non-zero, the result is NaN without
     * calling invokeBinary.
     */
    fun applyBinary(x: Function1Value, y: Function1Value): Function1Value {
        checkArity(2)
        var a = Double.NaN
        if (x.im == 0.0 && y.im == 0.0) {
            a = invokeBinary(x.re, y.re)
        }
        return Function1Value(a)
    }

    /**
     * Lengths 0, 1 and 2 go to applyNullary, applyUnary and applyBinary. A longer array is checked
     * against expectedArity, its real parts are copied from last to first into a DoubleArray, and
     * that array goes to invokeArray.
     */
    fun applyArray(args: Array<Function1Value>): Function1Value {
        val length = args.size
        if (length == 0) {
            return applyNullary()
        }
        if (length == 1) {
            return applyUnary(args[0])
        }
        if (length != 2) {
            checkArity(args.size)
            val newDoubleArray = DoubleArray(args.size)
            var length2 = args.size - 1
            if (length2 >= 0) {
                while (true) {
                    val value = args[length2]
                    // Only real-valued arguments can be evaluated
                    if (value.im != 0.0) {
                        return Function1Value(Double.NaN)
                    }
                    newDoubleArray[length2] = value.re
                    if (length2 == 0) {
                        break
                    }
                    length2--
                }
            }
            return Function1Value(invokeArray(newDoubleArray))
        }
        return applyBinary(args[0], args[1])
    }

    fun applyNullary(): Function1Value {
        checkArity(0)
        return Function1Value(invokeNullary())
    }

    /**
     * Returns the current window's durationUs converted to milliseconds by BufferMath.usToMs, or
     * -9223372036854775807L when the timeline is empty.
     */
    fun getCurrentPositionMs(): Long {
        val uriSchemeOpaque = this as PlaybackController
        val h1 = uriSchemeOpaque.currentTimeline()
        return if (h1.isEmpty()) {
            -9223372036854775807L
        } else {
            BufferMath.usToMs(h1.getWindow(uriSchemeOpaque.currentWindowIndex(), innerResources as AppEventQueue, 0L).durationUs)
        }
    }

    /**
     * Only runs the controller's thread check. The navigation methods call it on every path that
     * does not seek.
     */
    fun ensurePrepared() {
        (this as PlaybackController).checkThread()
    }

    /**
     * Reads bit i of the available-command flags after the thread check.
     */
    fun isSelectedAt(i: Int): Boolean {
        val uriSchemeOpaque = this as PlaybackController
        uriSchemeOpaque.checkThread()
        return uriSchemeOpaque.availableCommands.flagSet.flags.get(i)
    }

    /**
     * The live, seekable and dynamic predicates share one pattern. Each returns false on an empty
     * timeline; otherwise it reads its flag from the window at the current index, fetched into the
     * AppEventQueue held in innerResources.
     */
    fun isCurrentWindowLive(): Boolean {
        val uriSchemeOpaque = this as PlaybackController
        val h1 = uriSchemeOpaque.currentTimeline()
        return !h1.isEmpty() && h1.getWindow(uriSchemeOpaque.currentWindowIndex(), innerResources as AppEventQueue, 0L).live
    }

    fun isCurrentWindowSeekable(): Boolean {
        val uriSchemeOpaque = this as PlaybackController
        val h1 = uriSchemeOpaque.currentTimeline()
        return !h1.isEmpty() && h1.getWindow(uriSchemeOpaque.currentWindowIndex(), innerResources as AppEventQueue, 0L).seekable()
    }

    override fun toolingDispatcher(): androidx.compose.ui.tooling.b_2 {
        throw NullPointerException()
    }

    fun isCurrentWindowDynamic(): Boolean {
        val uriSchemeOpaque = this as PlaybackController
        val h1 = uriSchemeOpaque.currentTimeline()
        return !h1.isEmpty() && h1.getWindow(uriSchemeOpaque.currentWindowIndex(), innerResources as AppEventQueue, 0L).dynamic
    }

    /**
     * Compares the state derived from the fragment's root view (null when there is no root) with
     * the operation's stored state. Equal states give true. Differing states give true only when
     * neither one is m0_2.VISIBLE, so VISIBLE against any other state gives false.
     */
    fun hasSameVisibility(): Boolean {
        val fragmentOperation = innerResources as k0_2
        val fragmentRoot: View? = fragmentOperation.c.k1
        var lookState: m0_2? = null
        if (fragmentRoot != null) {
            lookState = m0_2.b.asOperationState(fragmentRoot)
        }
        val state = fragmentOperation.a
        return if (lookState != state) {
            val state2 = m0_2.VISIBLE
            (lookState != state2 && state != state2)
        } else {
            true
        }
    }

    /**
     * Acts only when the timeline is non-empty and no ad is playing; otherwise it just runs the
     * thread check.
     */
    fun seekToPrevious() {
        val controller = this as PlaybackController
        if (!controller.currentTimeline().isEmpty() && !controller.isPlayingAd()) {
            val h1 = controller.currentTimeline()
            val e: Int
            if (h1.isEmpty()) {
                e = -1
            } else {
                val e1 = controller.currentWindowIndex()
                controller.checkThread()
                val h12 = controller.repeatMode
                // Repeat-one navigates like repeat-off
                val mode = if (h12 == 1) 0 else h12
                controller.checkThread()
                e = h1.getStart(e1, mode, controller.shuffleEnabled)
            }
            // A result of -1 from getStart is treated as having no previous window.
            if (e != -1) {
                val h13 = controller.currentTimeline()
                // The index is computed again the same way before seeking. A target equal to the
                // current window seeks within it with repeatCurrent set to true; any other target
                // switches to that window.
                val i4 = if (h13.isEmpty()) -1 else {
                    val e2 = controller.currentWindowIndex()
                    controller.checkThread()
                    val h14 = controller.repeatMode
                    val i5 = if (h14 == 1) 0 else h14
                    controller.checkThread()
                    h13.getStart(e2, i5, controller.shuffleEnabled)
                }
                if (i4 == -1) {
                    ensurePrepared()
                    return
                }
                if (i4 == controller.currentWindowIndex()) {
                    seekTo(controller.currentWindowIndex(), -9223372036854775807L, true)
                    return
                }
                seekTo(i4, -9223372036854775807L, false)
                return
            }
            // With no previous window, a window that is both seekable and live is sought at its
            // own index; any other window stays put.
            if (isCurrentWindowSeekable() && isCurrentWindowLive()) {
                seekTo(controller.currentWindowIndex(), -9223372036854775807L, false)
                return
            }
            ensurePrepared()
            return
        }
        ensurePrepared()
    }

    /**
     * Uses the same guards as seekToPrevious, but takes its target from getEnd.
     */
    fun seekToNext() {
        val uriSchemeOpaque = this as PlaybackController
        if (!uriSchemeOpaque.currentTimeline().isEmpty() && !uriSchemeOpaque.isPlayingAd()) {
            val h1 = uriSchemeOpaque.currentTimeline()
            val index: Int
            if (h1.isEmpty()) {
                index = -1
            } else {
                val e1 = uriSchemeOpaque.currentWindowIndex()
                uriSchemeOpaque.checkThread()
                val h12 = uriSchemeOpaque.repeatMode
                val mode = if (h12 == 1) 0 else h12
                uriSchemeOpaque.checkThread()
                index = h1.getEnd(e1, mode, uriSchemeOpaque.shuffleEnabled)
            }
            val exists: Boolean = index != -1
            // For a window that is seekable and not dynamic, the next window is taken whenever one
            // exists; if none exists, only the thread check runs.
            if (isCurrentWindowSeekable() && !isCurrentWindowDynamic()) {
                if (exists) {
                    val h13 = uriSchemeOpaque.currentTimeline()
                    val i2 = if (h13.isEmpty()) -1 else {
                        val e12 = uriSchemeOpaque.currentWindowIndex()
                        uriSchemeOpaque.checkThread()
                        val h14 = uriSchemeOpaque.repeatMode
                        val i1 = if (h14 == 1) 0 else h14
                        uriSchemeOpaque.checkThread()
                        h13.getEnd(e12, i1, uriSchemeOpaque.shuffleEnabled)
                    }
                    if (i2 == -1) {
                        ensurePrepared()
                        return
                    }
                    if (i2 == uriSchemeOpaque.currentWindowIndex()) {
                        seekTo(uriSchemeOpaque.currentWindowIndex(), -9223372036854775807L, true)
                        return
                    }
                    seekTo(i2, -9223372036854775807L, false)
                    return
                }
                ensurePrepared()
                return
            }
            // Otherwise the next window is taken only while the current position is at most
            // seekBackThresholdMs. Example: with a threshold of 3000, position 2000 moves on,
            // while position 4000 falls through.
            if (exists) {
                val f1: Long = uriSchemeOpaque.currentPosition()
                uriSchemeOpaque.checkThread()
                if (f1 <= uriSchemeOpaque.seekBackThresholdMs) {
                    val h13 = uriSchemeOpaque.currentTimeline()
                    val i3 = if (h13.isEmpty()) -1 else {
                        val e12 = uriSchemeOpaque.currentWindowIndex()
                        uriSchemeOpaque.checkThread()
                        val h14 = uriSchemeOpaque.repeatMode
                        val i12 = if (h14 == 1) 0 else h14
                        uriSchemeOpaque.checkThread()
                        h13.getEnd(e12, i12, uriSchemeOpaque.shuffleEnabled)
                    }
                    if (i3 == -1) {
                        ensurePrepared()
                        return
                    }
                    if (i3 == uriSchemeOpaque.currentWindowIndex()) {
                        seekTo(uriSchemeOpaque.currentWindowIndex(), -9223372036854775807L, true)
                        return
                    }
                    seekTo(i3, -9223372036854775807L, false)
                    return
                }
            }
            // Reached when there is no next window or the position is past the threshold; the
            // current window is sought to position 0.
            seekTo(uriSchemeOpaque.currentWindowIndex(), 0L, false)
            return
        }
        ensurePrepared()
    }

    /**
     * Replaces the whole playlist with the one given entry. It creates a source for the entry,
     * clears the existing holders and their play-order entries, and inserts the new holders. It
     * then masks the playback info and posts the change to the internal player.
     */
    fun addMediaSources(
        mediaItems: MediaEntry
    ) {
        val snapshot = MediaTrackLists.singleton(mediaItems)
        val uriSchemeOpaque = this as PlaybackController
        uriSchemeOpaque.checkThread()
        val arrayList2 = ArrayList<Any?>()
        for (i in 0 until snapshot.length) {
            val item = snapshot.get(i) as MediaEntry
            arrayList2.add(uriSchemeOpaque.sourceFactory.create(item))
        }
        uriSchemeOpaque.checkThread()
        uriSchemeOpaque.currentWindowIndexFor(uriSchemeOpaque.playbackInfo)
        uriSchemeOpaque.currentPosition()
        uriSchemeOpaque.pendingAcks = uriSchemeOpaque.pendingAcks + 1
        val holders = uriSchemeOpaque.sourceHolders
        if (!holders.isEmpty()) {
            val size: Int = holders.size
            var index = size - 1
            if (index >= 0) {
                while (true) {
                    // Removes from the last index down to 0, so every existing holder is dropped
                    // while each lower index stays valid during removal.
                    holders.removeAt(index)
                    if (index == 0) {
                        break
                    } else {
                        index--
                    }
                }
            }
            // Drop the removed holders from the play order and shift the rest down
            val previousOrder: PlayOrder = uriSchemeOpaque.playOrder
            // Example: with 3 removed holders, the order [3, 0, 2, 1, 4] keeps 3 and 4 as 0 and 1,
            // giving [0, 1], while negative entries pass through unchanged. The new order gets a
            // Random seeded from the old one's next value.
            val b: IntArray = previousOrder.shuffled
            val kept = IntArray(b.size - size)
            val length: Int = b.size - 1
            var index2 = 0
            var removed = 0
            if (length >= 0) {
                while (true) {
                    var value = b[index2]
                    if (value >= 0 && value < size) {
                        removed++
                    } else {
                        if (value >= 0) {
                            value -= size
                        }
                        kept[index2 - removed] = value
                    }
                    index2++
                    if (index2 > length) {
                        break
                    }
                }
            }
            uriSchemeOpaque.playOrder = PlayOrder(kept, Random(previousOrder.random.nextLong()))
        }
        val arrayList = ArrayList<SourceHolder>()
        var length2 = 0
        val size2 = arrayList2.size - 1
        if (size2 >= 0) {
            while (true) {
                // Each new holder is inserted at its loop index, so after clearing, the new
                // entries occupy indices 0 to n-1 in source order.
                val holder = SourceHolder(arrayList2[length2] as PlayableSource, uriSchemeOpaque.lazyPreparation)
                arrayList.add(holder)
                holders.add(length2, PeriodHolder(holder.key, holder.source))
                if (length2 == size2) {
                    break
                } else {
                    length2++
                }
            }
        }
        // Adds arrayList.size entries to the play order so it matches the holder count before the
        // timeline is built from both.
        uriSchemeOpaque.playOrder = uriSchemeOpaque.playOrder.withInserted(arrayList.size)
        val timeline = SourceTimeline(holders, uriSchemeOpaque.playOrder)
        val empty = timeline.isEmpty()
        val windowCount = timeline.windowCount
        if (!empty && -1 >= windowCount) {
            throw IllegalSeekPositionException()
        }
        // The masked position is taken at the timeline's first window under the current shuffle
        // setting.
        val startIndex = timeline.firstWindowIndex(uriSchemeOpaque.shuffleEnabled)
        val info = uriSchemeOpaque.maskTimeline(
            uriSchemeOpaque.playbackInfo,
            timeline,
            uriSchemeOpaque.maskPosition(timeline, startIndex, -9223372036854775807L)
        )
        // Example: state 3 with a valid startIndex inside a non-empty timeline becomes 2. An index
        // outside the window count gives 4. A state of 1, or a startIndex of -1, keeps the state
        // unchanged.
        var i2 = info.state
        if (startIndex != -1 && i2 != 1) {
            i2 = if (!timeline.isEmpty() && startIndex < windowCount) 2 else 4
        }
        val maskedInfo = PlaybackController.withState(info, i2)
        val positionUs = BufferMath.msToUs(-9223372036854775807L)
        val playOrder = uriSchemeOpaque.playOrder
        // Message 17 carries the new holders, the play order, the start index and the converted
        // start position to the internal player's handler. The local playback info is updated only
        // after this message is posted.
        uriSchemeOpaque.internalPlayer.handler.obtainMessage(17, PlaylistChangeEvent(arrayList, playOrder, startIndex, positionUs)).sendToTarget()

        // The third argument is true only when the period uid changed and the previous timeline
        // was non-empty.
        uriSchemeOpaque.updatePlaybackInfo(
            maskedInfo,
            0,
            if (uriSchemeOpaque.playbackInfo.periodId.uid.equals(maskedInfo.periodId.uid) || uriSchemeOpaque.playbackInfo.timeline.isEmpty()) {
                false
            } else {
                true
            },
            4,
            uriSchemeOpaque.positionUs(maskedInfo),
            -1,
            false
        )
    }

    /**
     * Needs an instance built with the measurement constructor. The store is checked for
     * initialisation before prepareCurrent is called on it.
     */
    fun prepareCurrent() {
        val store = (innerResources as AppMeasurementImpl).store
        AppMeasurementImpl.checkInitialized(store)
        store.prepareCurrent()
    }

    override fun context(): Context {
        throw NullPointerException()
    }

    /**
     * getAnnotations and getType return innerResources cast to their interface's type, so they
     * need the Annotations or ReceiverType constructor respectively.
     */
    override fun getAnnotations(): Annotations {
        return innerResources as Annotations
    }

    override fun getType(): ReceiverType {
        return innerResources as ReceiverType
    }

    override fun timeProvider(): TimeProvider {
        throw NullPointerException()
    }

    override fun uploadLogger(): UploadLogger {
        throw NullPointerException()
    }
}
