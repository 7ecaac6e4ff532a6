/*
 * Runs a cursor query against one uri. When the provider rejects it with an
 * IllegalArgumentException whose message contains "not found", the loader switches once to
 * fallbackUri, runs onFallback and queries again.
 */
package app.media3

import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.loader.content.CursorLoader

class FallbackCursorLoader(
    context: Context,
    uri: Uri?,
    @JvmField val fallbackUri: Uri?,
    projection: Array<String>?,
    @JvmField val onFallback: (() -> Any?)?
) : CursorLoader(context, uri!!, projection, null, null, null) {
    @JvmField
    var fallbackUsed: Boolean = false

    override fun loadInBackground(): Cursor? {
        try {
            return super.loadInBackground()
        } catch (e: IllegalArgumentException) {
            // fallbackUsed stays set, so any later error is rethrown, including one from the
            // fallback uri. The match on the message is case-sensitive.
            if (!fallbackUsed) {
                val msg: String? = e.message
                if (msg != null && msg.contains("not found", false)) {
                    fallbackUsed = true
                    uri = fallbackUri!!
                    onFallback?.invoke()
                    return super.loadInBackground()
                }
            }
            throw e
        }
    }
}
