/*
 * Returns e1_2.h's result for the Main pass unchanged, which may be null.
 */
package app.animation.gesture

import androidx.compose.foundation.gestures.e1_2
import androidx.compose.ui.input.pointer.C_2
import androidx.compose.ui.input.pointer.i_2

internal suspend fun C_2.awaitPointerContinuation() : Any? {
    return e1_2.h(this, i_2.Main)
}
