/*
 * Waits for an o_2 on the Main pass, then calls its a(), launches the drag loop and hands its c to
 * handler.
 */
package app.animation.gesture

import androidx.compose.foundation.gestures.e1_2
import androidx.compose.ui.input.pointer.C_2
import androidx.compose.ui.input.pointer.i_2
import androidx.compose.ui.input.pointer.o_2
import app.drag.DragHandler
import app.geometry.PackedOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun C_2.awaitDragContinuation(scope: CoroutineScope, handler: DragHandler, state: GestureState) {
    val data = e1_2.h(this, i_2.Main) as o_2? ;

    // A null result skips all three steps, so neither loop nor handler runs.
    if (data != null) {
        data.a();
        scope.launch { state.dragLoop() }
        handler.invoke(PackedOffset(data.c))
    };
}
