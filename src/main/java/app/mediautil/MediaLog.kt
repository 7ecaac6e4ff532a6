package app.mediautil

import androidx.media3.common.util.Log

/**
 * Warnings of the player code, written through media3's log so that its log level applies.
 */
object MediaLog {

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.w(tag, message)
    }
}
