/*
 * A LiveData Observer that forwards each value to a function target. The index picks the type that
 * target is cast to: SwitchedLambda, CallbackDispatcher, ScrollCallback, or MediaPagerCallback for
 * any index outside 0 to 6. A target of the wrong type throws ClassCastException. equals, hashCode
 * and getFunctionDelegate all defer to the target, so two wrappers around the same function match
 * each other.
 */
package app.wiring

import androidx.lifecycle.Observer
import app.dispatch4.ScrollCallback
import app.mediapager.MediaPagerCallback
import app.prefs.SwitchedLambda
import app.trash.ui.CallbackDispatcher
import kotlin.jvm.internal.FunctionAdapter

// Observer that hands every value on to the wrapped function
internal class FunctionWrapper(
    private val target: (Any?) -> Any?,
    private val index: Int
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(data: Any?) {
        // Indexes 0, 1 and 3 cast to SwitchedLambda, 2, 4 and 6 cast to CallbackDispatcher, and 5
        // casts to ScrollCallback.
        when (index) {
            0 -> (target as SwitchedLambda).invoke(data)
            1 -> (target as SwitchedLambda).invoke(data)
            2 -> (target as CallbackDispatcher).invoke(data)
            3 -> (target as SwitchedLambda).invoke(data)
            4 -> (target as CallbackDispatcher).invoke(data)
            5 -> (target as ScrollCallback).invoke(data)
            6 -> (target as CallbackDispatcher).invoke(data)
            else -> (target as MediaPagerCallback).invoke(data)
        }
    }

    /**
     * Any Observer that is also a FunctionAdapter is equal when its delegate equals this target,
     * whatever its index.
     */
    override fun equals(other: Any?): Boolean {
        return when (index) {
            0 -> other is Observer<*> && other is FunctionAdapter && (target as SwitchedLambda).equals(other.getFunctionDelegate())
            1 -> other is Observer<*> && other is FunctionAdapter && (target as SwitchedLambda).equals(other.getFunctionDelegate())
            2 -> other is Observer<*> && other is FunctionAdapter && (target as CallbackDispatcher).equals(other.getFunctionDelegate())
            3 -> other is Observer<*> && other is FunctionAdapter && (target as SwitchedLambda).equals(other.getFunctionDelegate())
            4 -> other is Observer<*> && other is FunctionAdapter && (target as CallbackDispatcher).equals(other.getFunctionDelegate())
            5 -> other is Observer<*> && other is FunctionAdapter && (target as ScrollCallback).equals(other.getFunctionDelegate())
            6 -> other is Observer<*> && other is FunctionAdapter && (target as CallbackDispatcher).equals(other.getFunctionDelegate())
            else -> other is Observer<*> && other is FunctionAdapter && (target as MediaPagerCallback).equals(other.getFunctionDelegate())
        }
    }

    /**
     * The hash is the target's hash, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return when (index) {
            0 -> (target as SwitchedLambda).hashCode()
            1 -> (target as SwitchedLambda).hashCode()
            2 -> (target as CallbackDispatcher).hashCode()
            3 -> (target as SwitchedLambda).hashCode()
            4 -> (target as CallbackDispatcher).hashCode()
            5 -> (target as ScrollCallback).hashCode()
            6 -> (target as CallbackDispatcher).hashCode()
            else -> (target as MediaPagerCallback).hashCode()
        }
    }

    /**
     * Returns the target itself, cast by the same index rule as onChanged.
     */
    override fun getFunctionDelegate(): Function<*> {
        return when (index) {
            0 -> target as SwitchedLambda
            1 -> target as SwitchedLambda
            2 -> target as CallbackDispatcher
            3 -> target as SwitchedLambda
            4 -> target as CallbackDispatcher
            5 -> target as ScrollCallback
            6 -> target as CallbackDispatcher
            else -> target as MediaPagerCallback
        }
    }
}
