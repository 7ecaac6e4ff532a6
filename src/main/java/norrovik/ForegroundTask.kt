/*
 * Wraps one deferred action in an ActionCallback: invoke casts the stored owner, payload, extra
 * and context to a click handler, two lists and a view model, passes both lists to the handler,
 * then clears the view model's selection.
 */
package norrovik

import callbacks.ActionCallback
import callbacks.ItemClickHandler
import callbacks.handle
import com.brivinor.lightspeed.App
import brarara.ui.BraraRaViewModel
import java.io.Serializable
import java.util.ArrayList

/** Runs one of several deferred actions, chosen by [kind]. */
class ForegroundTask : ActionCallback {
    /**
     * The when in invoke has only an else branch, so every kind value takes the same path.
     */
    val kind: Int
    val payload: Serializable
    val owner: Any
    val extra: Any
    val context: Any

    constructor(
        kind: Int,
        payload: Serializable,
        owner: Any,
        extra: Any,
        context: Any
    ) {
        this.kind = kind
        this.payload = payload
        this.owner = owner
        this.extra = extra
        this.context = context
    }

    override fun invoke(): Any? {
        when (kind) {
            else -> {
                // Each cast throws ClassCastException if the constructor received values of other
                // types.
                val onItemClick = owner as ItemClickHandler
                val fileList = payload as ArrayList<*>
                val folderList = extra as ArrayList<*>
                val viewModel = context as BraraRaViewModel
                onItemClick.handle(fileList, folderList)
                val companion = App.Companion
                // Runs only after handle returns, so the selection is cleared only when handling
                // finishes without throwing.
                viewModel.clearSelection()
                return Unit
            }
        }

    }
}
