package app.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.os.IBinder
import android.util.Log
import android.view.View
import android.view.Window
import app.base.BaseActivity
import com.brivinor.lightspeed.App
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicReference

/**
 * Queues progress dialogs and shows at most one at a time, on the current activity.
 */
object ProgressDialogManager {
    val queue = LinkedBlockingDeque<ProgressDialogController>()

    /**
     * The queue of progress dialogs waiting to be shown (the same as [queue]).
     */
    val progressDialogQueue: LinkedBlockingDeque<ProgressDialogController>
        get() = queue

    // Stores a single active progress dialog
    val currentDialog = AtomicReference<ProgressDialog?>(null)
    /**
     * When false, showNext dismisses the current dialog instead of showing the next one.
     */
    var canShow: Boolean = true
    @Volatile
    var activityRef = WeakReference<BaseActivity?>(null)

    fun createMessage(
        messageId: Int,
        determinate: Boolean,
    ): ProgressDialogController {
        val message = App.getContext().getString(messageId)
        return ProgressDialogController(message, determinate)
    }

    fun dismissProgressDialog() {
        val dialog = currentDialog.get() ?: return

        // Cleared first, so getOrCreateProgressDialog stops returning a dialog that is being torn
        // down.
        currentDialog.getAndSet(null)

        val activity: Activity? = dialog.ownerActivity

        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            // Let the owner activity's UI thread take care of it
            activity.runOnUiThread(ProgressDialogAction(1, dialog))
            return
        }

        // Otherwise cancel directly, but only while the dialog is still attached to a window
        try {
            if (dialog.isShowing) {
                val window: Window? = dialog.window
                val decorView: View? = window?.decorView
                val binder: IBinder? = decorView?.windowToken
                if (binder != null) {
                    dialog.cancel()
                    return
                }
            }
        } catch (e: Exception) {
            Log.w("SafeDialogUtils", "Failed to cancel dialog safely", e)
        }
    }

    fun getOrCreateProgressDialog(): ProgressDialog? {
        val currentDialog = currentDialog.get()
        val activity = activityRef.get()

        // Returns null whenever there is no live activity, so callers must handle null.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            // Clean up stale dialog if activity is gone
            if (currentDialog != null) {
                this.currentDialog.set(null)
            }
            return null
        }

        val dialog =
            if (currentDialog == null) {
                null
            } else if (currentDialog.ownerActivity == activity) {
                if ((
                        currentDialog.ownerActivity!!.isFinishing ||
                            currentDialog.ownerActivity!!
                                .isDestroyed
                    )
                ) {
                    this.currentDialog.set(null)
                    null
                } else {
                    currentDialog
                }
            } else {
                // Dialog belongs to a different activity
                this.currentDialog.set(null)
                null
            }

        return if (dialog == null) {
            try {
                ProgressDialog(activity).apply {
                    // The owner is recorded so dismissProgressDialog can route cancel through this
                    // activity.
                    setOwnerActivity(activity)
                    // The new dialog replaces any previous one as the current dialog.
                    this@ProgressDialogManager.currentDialog.getAndSet(this)
                }
            } catch (e: Exception) {
                // Creation failures are recorded and return null instead of crashing.
                App.recordException(e)
                null
            }
        } else {
            dialog
        }
    }

    fun setCurrentActivity(baseActivity: BaseActivity?) {
        activityRef = WeakReference(baseActivity)
        // A newly set activity may show an entry that was waiting in the queue.
        showNext()
    }

    // Shows the first queued progress dialog that is still pending
    fun showNext() {
        var first = queue.peek()

        // Skip any dismissed dialogs that haven't been cleaned up
        while (first != null && !first.showing.get()) {
            queue.poll()
            first = queue.peek()
        }

        // An empty queue or showing disabled both hide any visible dialog.
        if (first == null || !canShow) {
            dismissProgressDialog()
            return
        }

        val activity = activityRef.get()
        if (activity != null && activity.resumed.get()) {
            // Mode 0 action shows the head entry, which stays in the queue.
            activity.runOnUiThread(ProgressDialogAction(0, first))
        }
        // If no activity is available, we keep the dialog in the queue
        // It will be shown when setCurrentActivity() is called
    }
}
