package app.animation.gesture

import androidx.compose.foundation.gestures.e1_2
import androidx.compose.ui.input.pointer.C_2
import androidx.compose.ui.input.pointer.o_2

internal suspend fun C_2.awaitLongPressContinuation(down: o_2) : o_2 {

    val downTime = down.b
    d()
    // Changes arriving less than 40 ms after the down are skipped
    val minUptime = 40L + downTime

    var result: o_2
    // do-while always awaits at least one change, even if down is already past the limit.
    do {
        result = e1_2.c(this) as o_2
    } while (result.b < minUptime)

    return result
}
