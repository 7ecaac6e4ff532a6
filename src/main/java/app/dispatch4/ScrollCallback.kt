package app.dispatch4

import android.app.Activity
import android.content.Context
import android.os.IBinder
import android.util.Log
import android.view.View
import android.view.Window

import androidx.appcompat.app.AlertDialog

import com.velrenix.drive.DriveHelper
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.brivinor.di.sync.SyncAdapterImpl
import com.brivinor.doors.CalculatorDoorDemoActivity

// One class serves several callbacks; kind selects which one runs.
class ScrollCallback : (Any?) -> Any? {
    /**
     * Selects which branch of invoke runs, as passed to the constructor. first, second and third
     * hold that branch's inputs.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?

    /**
     * The type of argument depends on kind. Each branch casts it, so a mismatched argument throws
     * ClassCastException.
     */
    override fun invoke(argument: Any?): Any? {
        var windowToken: IBinder? = null
        when (kind) {
            6 -> {
                val helper = first as DriveHelper
                val context = second as Context
                val impl = third as SyncAdapterImpl
                return SyncAdapterImpl.syncWithAccount(helper, context, argument as GoogleSignInAccount, impl)
            }
            else -> {
                // Handles every kind not listed above, including values above 7.
                val activity = second as Activity
                val dialog = third as AlertDialog?
                if (dialog != null) {
                    try {
                        if (dialog.isShowing) {
                            val window: Window? = dialog.window
                            if (window != null) {
                                val decorView: View? = window.decorView
                                if (decorView != null) {
                                    windowToken = decorView.windowToken
                                }
                            }
                            if (windowToken != null) {
                                // Dismisses only a showing dialog whose decor view has a window
                                // token.
                                dialog.dismiss()
                            }
                        }
                    } catch (e: Exception) {
                        // A failed dismiss is logged and the demo still starts.
                        Log.w("SafeDialogUtils", "Failed to dismiss AlertDialog safely", e)
                    }
                }
                CalculatorDoorDemoActivity.startDemo(activity)
                return Unit
            }
        }
    }

    /**
     * Generic form, used for kinds without a dedicated constructor.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }
}
