/*
 * Adapts a one-argument Kotlin function into a LiveData Observer whose identity is the function
 * itself. onChanged only invokes callback, and getFunctionDelegate exposes that function so equals
 * and hashCode can compare two adapters by what they wrap. Two instances built from equal
 * functions therefore count as the same observer wherever observers are matched with equals.
 */
package app.pin

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer that forwards each value to [callback]; equality and hash code follow the wrapped function.
 */
class FunctionObserver(
    val callback: Function1<Any?, Unit>,
    val kind: Int
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        callback(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return callback
    }

    /**
     * Matches any object that is both an Observer and a FunctionAdapter whose delegate equals
     * callback, whatever kind either side was built with; every branch applies this same test.
     */
    override fun equals(other: Any?): Boolean {
        return when (kind) {
            0 -> other is Observer<*> && other is FunctionAdapter &&
                    callback == other.getFunctionDelegate()
            1 -> other is Observer<*> && other is FunctionAdapter &&
                    callback == other.getFunctionDelegate()
            2 -> other is Observer<*> && other is FunctionAdapter &&
                    callback == other.getFunctionDelegate()
            3 -> other is Observer<*> && other is FunctionAdapter &&
                    callback == other.getFunctionDelegate()
            4 -> other is Observer<*> && other is FunctionAdapter &&
                    callback == other.getFunctionDelegate()
            5 -> other is Observer<*> && other is FunctionAdapter &&
                    callback == other.getFunctionDelegate()
            6 -> other is Observer<*> && other is FunctionAdapter &&
                    callback == other.getFunctionDelegate()
            else -> other is Observer<*> && other is FunctionAdapter &&
                    callback == other.getFunctionDelegate()
        }
    }

    /**
     * Every kind uses callback's hash, which keeps hashCode consistent with equals, since equals
     * compares only callbacks.
     */
    override fun hashCode(): Int {
        return when (kind) {
            0 -> callback.hashCode()
            1 -> callback.hashCode()
            2 -> callback.hashCode()
            3 -> callback.hashCode()
            4 -> callback.hashCode()
            5 -> callback.hashCode()
            6 -> callback.hashCode()
            else -> callback.hashCode()
        }
    }
}
