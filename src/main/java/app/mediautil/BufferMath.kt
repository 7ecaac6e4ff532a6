package app.mediautil

import androidx.media3.common.util.Util

/**
 * Time and size arithmetic of the player code: microsecond and millisecond conversions that keep
 * the unset and end-of-source markers, and the check that a count or size is not negative.
 */
object BufferMath {

    @JvmStatic
    fun usToMs(timeUs: Long): Long = Util.usToMs(timeUs)

    @JvmStatic
    fun msToUs(timeMs: Long): Long = Util.msToUs(timeMs)

    @JvmStatic
    fun validate(value: Int) {
        require(value >= 0) { "negative value: $value" }
    }
}
