package app.common

import android.content.Context
import android.widget.Toast

/**
 * Shows message as a short toast when run (post it to the UI thread).
 */
class MessageRunnable(
    private val kind: Int,
    private val context: Context,
    private val message: CharSequence,
) : Runnable {
    override fun run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
