/*
 * Packs several unrelated callbacks into one three-argument function: `id` picks the behaviour,
 * and `target` and the arguments are cast to what that branch needs. Ids 0 to 2 forward a
 * cancellation cause or release a mutex or semaphore. Id 3 pushes hide progress into the pager
 * view model's state flow. Id 4 emits the hide-progress overlay, and any other id emits a
 * full-width row around a composable lambda. The composable branches take the Composer as the
 * second argument, and every node they start is closed with endNode before they return.
 */
package app.jobs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.colorFromToken
import androidx.compose.material3.tokens.ColorSchemeKeyTokens
import androidx.compose.runtime.CancellationCallback
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.compose.AlignmentLambda
import app.compose.ComposeOutlines
import app.mediapager.HideState
import app.mediapager.MediaPagerLambda
import app.mediapager.MediaPagerScreenState
import app.sync.LockWaiter
import app.sync.SuspendMutex
import app.sync.SuspendSemaphore
import com.brivinor.media.pager.MediaPagerViewModel
import kotlin.jvm.functions.Function3

/**
 * Holds no state beyond id and target; invoke reinterprets both on every call, so a target or
 * argument of the wrong type fails with ClassCastException at its cast.
 */
@OptIn(InternalComposeApi::class)
class ContentLambda(val id: Int, val target: Any?) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * Builds an id 1 instance bound to the mutex; the waiter is accepted but not kept.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(mutex: SuspendMutex, waiter: LockWaiter) : this(1, mutex)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg1: Any?, arg2: Any?, arg3: Any?) {
        // Ids 0 to 4 are matched exactly; every other value, negative ones included, falls through
        // to the row branch.
        when (id) {
            0 -> {
                // forwards the cancellation cause
                val callback = target as CancellationCallback
                val cause = arg1 as Throwable
                callback.invoke(cause)
            }
            1 -> {
                // clears the owner and unlocks the mutex
                val mutex = target as SuspendMutex
                // The owner field is reset through its updater before unlock is called, so the
                // mutex no longer records an owner by the time it is released.
                SuspendMutex.ownerUpdater.set(mutex, null)
                mutex.unlock(null)
            }
            2 -> {
                // gives the permit back
                val semaphore = target as SuspendSemaphore
                semaphore.release()
            }
            3 -> {
                // updates the hide progress shown by the pager
                val model = target as MediaPagerViewModel
                val percent = arg1 as Int
                val total = arg2 as Int
                val message = arg3 as String
                // The new state is built from a single read of value and replaces the whole state
                // object; only hideState takes the new percent, total and message, through
                // HideState.copyWith.
                val stateFlow = model.stateFlow
                val value = stateFlow.value
                stateFlow.value = MediaPagerScreenState.copyWith(value, null, 0, 0, false, false, false, false, false, 0, false, 0,
                    HideState.copyWith(value.hideState, percent, total, message, false, 35), null, 0L, 57343)
            }
            4 -> {
                // progress overlay content of AnimatedVisibility
                val hideState = target as HideState
                // arg1 and arg3 are cast only as type checks; their values are never used.
                arg1 as AnimatedVisibilityScope
                val composer = arg2 as Composer
                arg3 as Int
                val fillModifier = Modifier.fillMaxSize()
                // Black at 70% alpha dims everything behind the overlay, and the box centres its
                // single child, the card column.
                val scrimColor = Color.Black.copy(alpha = 0.7f)
                val rectangle = RectangleShape
                val boxModifier = fillModifier.background(scrimColor, rectangle)
                val boxPolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                val boxKeyHash = composer.compositeKeyHashCode.hashCode()
                val boxLocals = composer.currentCompositionLocalMap
                val boxMaterialized = composer.materializeModifier(boxModifier)
                val boxFactory = ComposeUiNode.Constructor
                // Opens the box node: a new ComposeUiNode is created while inserting, otherwise
                // the existing one is reused; it stays open until the last endNode.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(boxFactory)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(boxPolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(boxLocals, ComposeUiNode.SetResolvedCompositionLocals)
                val setBoxKeyHash = ComposeUiNode.SetCompositeKeyHash
                // The key hash is written to the node when it is first inserted or when the
                // remembered value no longer matches the current hash.
                if (composer.inserting || composer.rememberedValue() != boxKeyHash) {
                    ComposeOutlines.updateCompositeKeyHash(boxKeyHash, composer, boxKeyHash, setBoxKeyHash)
                }
                Updater<ComposeUiNode>(composer).set(boxMaterialized, ComposeUiNode.SetModifier)
                val spacing = 16.dp
                val clipped = Modifier.clip(RoundedCornerShape(spacing))
                // Clipping to 16dp rounded corners comes before the surface background and the
                // 24dp inner padding, so the background follows the rounded shape.
                val columnModifier = clipped.background(composer.consume(LocalColorScheme).surface, rectangle).padding(24.dp)
                // Children are spaced 16dp apart and centred horizontally.
                val columnPolicy = columnMeasurePolicy(Arrangement.SpacedAligned(spacing, true, AlignmentLambda(14)),
                    Alignment.CenterHorizontally, composer, 54)
                val columnKeyHash = composer.compositeKeyHashCode.hashCode()
                val columnLocals = composer.currentCompositionLocalMap
                val columnMaterialized = composer.materializeModifier(columnModifier)
                val columnFactory = ComposeUiNode.Constructor
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(columnFactory)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(columnLocals, ComposeUiNode.SetResolvedCompositionLocals)
                val setColumnKeyHash = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                    ComposeOutlines.updateCompositeKeyHash(columnKeyHash, composer, columnKeyHash, setColumnKeyHash)
                }
                Updater<ComposeUiNode>(composer).set(columnMaterialized, ComposeUiNode.SetModifier)
                val message = hideState.message
                val bodyLarge = composer.consume(LocalTypography).bodyLarge
                val textColor = composer.consume(LocalColorScheme).onSurface
                val medium = FontWeight.Medium
                Text(message, null, textColor, 0L, medium, 0L, TextAlign.Center, 0L, 0,
                    false, 0, 0, bodyLarge, composer, 196608, 0, 64986)
                // The bar and percent appear only when total is positive; with total 0, only the
                // message is shown.
                if (hideState.total > 0) {
                    // Both branches open a replace group under different keys, so the single
                    // endReplaceGroup below always balances and the two layouts stay apart.
                    composer.startReplaceGroup(-1504165703)
                    // The progress lambda is remembered and rebuilt only when hideState changes or
                    // nothing is stored yet, so recompositions with the same state reuse it.
                    val changed = composer.changed(hideState)
                    var progress = composer.rememberedValue()
                    if (changed || progress == Composer.Empty) {
                        progress = MediaPagerLambda(2, hideState)
                        composer.updateRememberedValue(progress)
                    }
                    val barModifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp))
                    val barColor = composer.consume(LocalColorScheme).onSurface
                    LinearProgressIndicator(progress as () -> Float, barModifier, barColor,
                        colorFromToken(composer, ColorSchemeKeyTokens.SecondaryContainer),
                        ProgressIndicatorDefaults.LinearStrokeCap, 0.dp, null, composer, 0)
                    // Shows the raw percent field, e.g. 42 renders as "42%"; the bar's fraction
                    // comes from the remembered lambda instead.
                    val percentText = "${hideState.percent}%"
                    val bodyMedium = composer.consume(LocalTypography).bodyMedium
                    Text(percentText, null, composer.consume(LocalColorScheme).onSurface, 0L, null, 0L, null, 0L, 0,
                        false, 0, 0, bodyMedium, composer, 0, 0, 65530)
                } else {
                    composer.startReplaceGroup(-1506842584)
                }
                composer.endReplaceGroup()
                // The first endNode closes the column and the second closes the box, matching the
                // two startReusableNode calls in reverse order.
                composer.endNode()
                composer.endNode()
            }
            else -> {
                // BottomAppBar content laid out in a row
                val content = target as ComposableLambda
                val composer = arg2 as Composer
                val changedFlags = arg3 as Int
                // Only masked bits equal to exactly 16 give false: flags 16 give false, while 17
                // or 0 give true.
                val parametersChanged = (changedFlags and 0x11) != 16
                if (composer.shouldExecute(parametersChanged, changedFlags and 1)) {
                    val rowModifier = Modifier.fillMaxWidth()
                    // Children share the row width evenly and sit at the top edge.
                    val rowPolicy = rowMeasurePolicy(Arrangement.SpaceEvenly, Alignment.Top, composer, 6)
                    val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalMap
                    val rowMaterialized = composer.materializeModifier(rowModifier)
                    val rowFactory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(rowFactory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(rowLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    val setRowKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        ComposeOutlines.updateCompositeKeyHash(rowKeyHash, composer, rowKeyHash, setRowKeyHash)
                    }
                    Updater<ComposeUiNode>(composer).set(rowMaterialized, ComposeUiNode.SetModifier)
                    // The wrapped lambda receives RowScopeInstance, so its children are laid out
                    // as row items inside the node opened above.
                    content.invoke(RowScopeInstance, composer, 6)
                    composer.endNode()
                } else {
                    // When nothing changed, the whole group is skipped and the previous row is
                    // kept.
                    composer.skipToGroupEnd()
                }
            }
        }
    }

}
