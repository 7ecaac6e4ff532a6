package eventlog

import android.util.Log

/**
 * The log of what the user did with the vault's items (shared, deleted ...).
 */
object ActivityLog {
    private const val TAG = "ActivityLog"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }
}
