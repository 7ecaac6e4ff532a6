/*
 * Runs an operation with a progress dialog, an optional progress callback and an optional finish
 * action. When dismissFirst is false, it first dismisses the dialog that ProgressDialogManager is
 * showing and sets canShow to false. The finally block then sets canShow back and calls showNext,
 * so queued dialogs resume even if the operation throws. The callback receives (100, 100, tag)
 * after both success and failure. onFinish runs on the UI thread while the activity is still
 * reachable.
 */
package app

import android.app.Dialog
import android.os.IBinder
import android.util.Log
import android.view.Window
import callbacks.CallbackRunnable
import app.dialog.ProgressDialogController
import app.dialog.ProgressDialogManager
import runnables.TaskRunnable
import ui.HostActivity
import java.lang.ref.WeakReference

internal class SafeOperationTask(val dismissFirst: Boolean, progress: ProgressDialogController?, callback: Function3<Int, Int, String, Any?>?, operation: Function2<Any?, Any?, Any?>, items: ArrayList<*>?, tag: String, onFinish: Runnable?, activityRef: WeakReference<*>) : () -> Unit {
    val progress: ProgressDialogController? = progress
    val callback: Function3<Int, Int, String, Any?>? = callback
    val operation: Function2<Any?, Any?, Any?> = operation
    val items: ArrayList<*>? = items
    val tag: String = tag
    val onFinish: Runnable? = onFinish
    val activityRef: WeakReference<*> = activityRef

    override fun invoke() {
        var dialogDismissed = false
        // dialogDismissed records that this run turned canShow off, so only this run turns it back
        // on in finally.
        if (!dismissFirst) {
            val dialog = (ProgressDialogManager.currentDialog.get() as Dialog?)
            if (dialog != null) {
                try {
                    if ((dialog as Dialog)!!.isShowing()) {
                        val window: Window? = (dialog as Dialog)!!.getWindow()
                        val token: IBinder? = if (window != null) {
                            window!!.getDecorView()?.getWindowToken()
                        } else {
                            null
                        }
                        // Dismissing only when the decor view has a window token skips dialogs
                        // whose window is not attached. Any exception from the attempt is logged
                        // and ignored.
                        if (token != null) {
                            (dialog as Dialog)!!.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    Log.w(
                        "SafeDialogUtils",
                        "Failed to dismiss dialog safely",
                        e
                    )
                }
            }
            ProgressDialogManager.canShow = (false)
            dialogDismissed = (true)
        }
        var hideThread: Thread? = null
        try {
            // progress is handed to the operation only when dismissFirst is true. Otherwise a
            // fresh controller with an empty message and a total of 100 is built instead.
            var dialog = if (dismissFirst && progress != null) {
                progress
            } else {
                ProgressDialogManager.queue
                val created = ProgressDialogController("", false)
                created.message = ""
                created.setTotal(100)
                created
            }
            if (callback != null) {
                // The side thread runs TaskRunnable with the callback and tag alongside the
                // operation. It is interrupted in finally whether the operation succeeds or
                // throws.
                hideThread = Thread(
                    TaskRunnable(
                        23,
                        callback,
                        tag
                    )
                )
                hideThread!!.start()
            }
            operation(dialog, items)
            if (callback != null) {
                callback!!.invoke(100, 100, tag)
            }
        } catch (e: Exception) {
            if (callback != null) {
                // Completion is reported before the exception is rethrown, so listeners see (100,
                // 100, tag) either way.
                callback!!.invoke(100, 100, tag)
            }
            throw e
        } finally {
            if (hideThread != null) {
                hideThread!!.interrupt()
            }
            if (dialogDismissed) {
                ProgressDialogManager.canShow = (true)
                ProgressDialogManager.showNext()
            }
            if (onFinish != null) {
                // If the activity is gone, onFinish runs on whatever thread invoked this task.
                val activity: HostActivity? = activityRef.get() as HostActivity?
                if (activity != null) {
                    activity!!.runOnUiThread(CallbackRunnable(onFinish!!,1))
                } else {
                    onFinish!!.run()
                }
            }
            // progress is dismissed last, even when it was not the dialog passed to the operation.
            progress?.dismiss()
        }
    }
}
