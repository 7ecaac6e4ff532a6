/*
 * When items is non-null, opens a progress dialog whose message is the chosen format string filled
 * with the item count and whose total is that count, starts its timeout, then queues a
 * DeleteItemsTask; null items do nothing.
 */
package app

import androidx.fragment.app.FragmentActivity
import app.dialog.ProgressDialogManager
import app.media3.VaultMediaItem
import callbacks.ActionCallback

class CountProgressAction(
    val items: ArrayList<VaultMediaItem>?,
    val alternate: Boolean,
    val host: ShareHost,
    val fragment: FragmentActivity
) : ActionCallback {

    override fun invoke(): Any? {
        val items = this.items
        if (items != null) {
            val progressDialogController = ProgressDialogManager.createMessage(2132017309, alternate)
            val i = if (alternate) 2132017311 else 2132017310
            val string = host.context.getString(i)
            progressDialogController.message = String.format(string, items.size)
            progressDialogController.setTotal(items.size)
            progressDialogController.scheduleTimeout()
            // Placed at the front of the handler queue, ahead of any messages already waiting
            // there.
            host.handler.postAtFrontOfQueue(DeleteItemsTask(host, items, progressDialogController, alternate, fragment))
        }
        return Unit
    }

}
