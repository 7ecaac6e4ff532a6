/*
 * State helper chosen by index. Index 0 ignores value and turns the numeric state into an upward
 * IntOffset: 12.6 rounds to 13 and gives IntOffset(0, -13). Index 1 stores a non-null Bitmap as an
 * ImageBitmap and ignores null. Any other index stores value as a Boolean and throws if it is not
 * one.
 */
package brarara.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

class StateUpdateLambda(
    val state: MutableState<Any?>,
    val index: Int
) : (Any?) -> Any {

    override fun invoke(value: Any?): Any {
        when (index) {
            0 -> return IntOffset(0, -(state.value as Number).toFloat().roundToInt())
            1 -> {
                val bitmap = value as Bitmap?
                if (bitmap != null) {
                    state.value = bitmap.asImageBitmap()
                }
            }
            2 -> state.value = value as Boolean
            else -> state.value = value as Boolean
        }
        return Unit
    }
}
