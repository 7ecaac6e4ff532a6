package logging

import android.util.Log

/**
 * The app's debug log.
 */
object AppLogger {
    private const val TAG = "Vaulty"

    @JvmStatic
    fun v(message: String) {
        Log.v(TAG, message)
    }

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }
}
