/*
 * Runs one of two actions chosen by kind, casting target to the type that action needs and passing
 * arg along; any other kind does nothing.
 */
package runnables

import app.vaultlist.VaultListAdapter
import android.view.View
import androidx.core.content.res.ResourcesCompat.FontCallback as TypefaceHolder

// kind selects which target type run() expects and what it does with arg
class DispatchRunnable(
    val target: Any,
    val arg: Int,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            1 -> {
                val mlParserManager = target as TypefaceHolder
                val key = arg
                mlParserManager.onFontRetrievalFailed(key)
            }
            2 -> {
                val adapter = target as VaultListAdapter
                val key = arg
                val rootView = adapter.rootView!!
                // An arg of 0 shows the root view and any other value hides it; a null rootView
                // throws.
                rootView.visibility = if (key == 0) View.VISIBLE else View.GONE
            }
        }
    }
}
