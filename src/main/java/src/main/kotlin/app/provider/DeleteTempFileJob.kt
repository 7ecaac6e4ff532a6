/*
 * Deletes one temporary file ten seconds after run is called, inside a coroutine.
 */
package app.provider

import android.util.Log
import kotlinx.coroutines.delay
import java.io.File

class DeleteTempFileJob(private val tempFile: File) {
    suspend fun run() {
        // Cancelling during this delay skips the deletion, and a delete returning false logs
        // nothing.
        delay(10000L)

        val f = tempFile

        if (f.exists()) {
            try {
                if (f.delete()) {
                    Log.d("ShareProvider", "Cleaned up temp file: ${f.name}")
                }
            } catch (e: Exception) {
                Log.w("ShareProvider", "Failed to delete temp file: ${f.name}", e)
            }
        }
    }
}
