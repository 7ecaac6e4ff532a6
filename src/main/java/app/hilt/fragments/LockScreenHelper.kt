/*
 * Decides when an activity starts whether the vault must be locked again, and if so launches the
 * login screen or one of two door activities; it also hides and shows the soft keyboard. Settings
 * and the door component manager are resolved lazily from App.context on first use, so that
 * context must be set before either is read.
 */
package app.hilt.fragments

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import app.doors.DoorComponentManager
import androidx.appcompat.app.AppCompatActivity as HostActivity
import com.brivinor.di.settings.AppSettings
import com.brivinor.doors.CalculatorDoorActivity
import com.brivinor.doors.StocksDoorActivity
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.AppComponentImpl
import com.brivinor.lightspeed.VaultApplication
import com.brivinor.login.LoginActivity

/**
 * Routes the app to the lock screen when appropriate, returning true if the lock screen
 * route was taken, false otherwise.
 */
object LockScreenHelper {

    @JvmField
    val mSettings: Lazy<AppSettings> = lazy { AppSettings.getInstance(App.context) }

    /**
     * Resolved through the application's generated component, so the application must be a
     * VaultApplication whose component is an AppComponentImpl.
     */
    @JvmField
    val mDoors: Lazy<DoorComponentManager> = lazy { ((App.context.applicationContext as VaultApplication).generatedComponent() as AppComponentImpl).disguiseManagerProvider.get() as DoorComponentManager }

    @JvmStatic
    fun routeToDoors(activity: HostActivity?, launchedVaultId: Int): Boolean {
        val settings = mSettings.value

        if (settings.vaultId != -1) {
            val lastOpen = settings.getPrefs().getLong("last_open", 0)
            // Locks when last_open is older than the timeout plus one millisecond and both
            // settings checks pass. For example, with now 100000 and timeout 60000, last_open must
            // be below 39999. A missing last_open reads as 0 and always counts as stale.
            if (lastOpen < System.currentTimeMillis() - settings.getTimeout() - 1
                && !settings.isDirty && !settings.checkPassword("")
            ) {
                if (activity != null) {
                    val doors = mDoors.value
                    val intent: Intent
                    // With neither door component enabled the login screen opens; otherwise
                    // loginType 524289 picks the stocks door and any other value the calculator
                    // door.
                    if (!doors.isComponentEnabled(StocksDoorActivity::class.java)
                        && !doors.isComponentEnabled(CalculatorDoorActivity::class.java)
                    ) {
                        intent = Intent(activity, LoginActivity::class.java)
                    } else if (settings.loginType == 524289) {
                        intent = Intent(activity, StocksDoorActivity::class.java)
                    } else {
                        intent = Intent(activity, CalculatorDoorActivity::class.java)
                    }
                    activity.startActivity(intent)
                }
                // Returns true even when activity is null, so the caller still learns the lock
                // applies though nothing was launched.
                return true
            }
        }

        // A non-negative launchedVaultId that differs from the current vault id makes the activity
        // restart as a fresh instance of its own class.
        if (launchedVaultId >= 0 && launchedVaultId != settings.vaultId) {
            activity!!.startActivity(Intent(activity, activity.javaClass))
            activity.finish()
        }
        return false
    }

    @JvmStatic
    fun hideKeyboard(activity: FragmentActivity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var v = activity.getCurrentFocus()
        if (v == null) {
            v = View(activity)
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
        v.clearFocus()
    }

    /**
     * Shows the soft keyboard for the activity's focused view, if any.
     */
    fun showKeyboard(activity: FragmentActivity) {
        val v = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v, 0)
    }
}
