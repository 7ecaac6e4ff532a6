package app.util

import android.content.ContentProviderClient
import java.io.Closeable

/**
 * Closes the stream, cursor or descriptor, ignoring a null one and any failure to close.
 */
fun Closeable?.closeQuietly() {
    try {
        this?.close()
    } catch (ignored: Exception) {
    }
}

@JvmName("closeQuietlyNullable")
fun closeQuietly(closeable: Closeable?) {
    closeable.closeQuietly()
}

/**
 * Gives the provider client back; failures are ignored.
 */
fun closeClient(client: ContentProviderClient?) {
    try {
        client?.close()
    } catch (ignored: Exception) {
    }
}
