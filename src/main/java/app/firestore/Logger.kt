package app.firestore

import android.util.Log

/**
 * Debug log of the vault image loading.
 */
object Logger {
    private const val TAG = "VaultyImages"

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }
}
