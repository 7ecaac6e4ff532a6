package android.support.v4.media.session

import android.util.Log

/**
 * Small helpers shared by many classes: null-safe comparison, linear interpolation and tagged
 * logging.
 */
object a_2 {

    /**
     * Compares two nullable values; null sorts first.
     */
    @JvmStatic
    fun <T : Comparable<*>> g(a: T?, b: T?): Int = compareValues(a, b)

    /**
     * The value at [fraction] of the way from [start] to [stop].
     */
    @JvmStatic
    fun y(start: Float, stop: Float, fraction: Float): Float = (1 - fraction) * start + fraction * stop

    /**
     * [value], but never less than [minimum].
     */
    @JvmStatic
    fun n(minimum: Int, value: Float): Float = maxOf(minimum.toFloat(), value)

    @JvmStatic
    fun i(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun k(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun l(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun K(tag: String, message: String, throwable: Throwable? = null) {
        Log.w(tag, message, throwable)
    }
}
