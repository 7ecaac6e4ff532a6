package app.media3

import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.callbacks.ActionCallback
import app.loader.BaseCursorLoader
import app.text.StringSplitter

class FallbackCursorLoader(
    context: Context,
    uri: Uri?,
    @JvmField val fallbackUri: Uri?,
    projection: Array<String>?,
    @JvmField val onFallback: ActionCallback?
) : BaseCursorLoader(context, uri, projection) {
    @JvmField
    var fallbackUsed: Boolean = false

    /**
     * Retries at most once, and only for an IllegalArgumentException whose message contains "not
     * found". After that, uri stays on fallbackUri and fallbackUsed stays true, so later failures
     * are rethrown. onFallback runs before the retry.
     */
    override fun loadInBackground(): Cursor? {
        try {
            return super.loadInBackground()
        } catch (e: IllegalArgumentException) {
            if (!fallbackUsed) {
                val msg: String? = e.message
                if (msg != null && StringSplitter.contains(msg, "not found", false)) {
                    fallbackUsed = true
                    uri = fallbackUri
                    onFallback?.onAction()
                    return super.loadInBackground()
                }
            }
            throw e
        }
    }
}
