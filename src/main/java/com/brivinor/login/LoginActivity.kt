/*
 * Lock screen activity for the vault. On resume it skips straight to the main activity when the
 * first-run wizard flag is set, the empty password matches, or the auth mode is 0. Otherwise it
 * builds a login layout holding a fragment chosen by the stored auth mode. Every way in ends in
 * finishLogin, which sets the companion flag isSetUp that checkSetUp reads from other activities
 * before redirecting them to an enabled entry activity. The activity also offers recovery through
 * a stored security question and can schedule intruder photos.
 */
package com.brivinor.login

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity

import actions.DialogClickAction
import app.events.AnalyticsEvents as AnalyticsTracker
import auth.BaseLoginActivity
import app.login.actions.LoginAction as LoginCallbackAction
import app.login.actions.LongClickListener as LongClickUnlock
import auth.SecurityAnswerListener
import biometric.BiometricHelper

import com.brivinor.di.settings.AppSettings
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.di.sync.SyncAdapter
import com.brivinor.doors.CalculatorDoorActivity
import com.brivinor.doors.StocksDoorActivity
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.RootNavigator
import com.brivinor.lightspeed.SubscriptionTier
import com.brivinor.lightspeed.TierDefaults
import com.brivinor.lightspeed.VaultImporter
import com.brivinor.main.MainActivity

import dagger.hilt.android.AndroidEntryPoint

import app.doors.DoorManager as DisguiseManager
import app.doors.DoorComponentManager as DisguiseManagerImpl
import app.fileops.DialogActionListener as DialogCancelAction
import fragments.BiometricLoginFragment
import fragments.LoginFragment2
import fragments.LoginModeController
import fragments.PasswordLoginFragment
import intruder.IntruderMugshot
import app.media3.MediaManager
import permissions.RuntimePermissions
import security.SecurityAnswerChecker

import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.appcompat.app.AlertDialog as BaseAlertDialog

import javax.inject.Inject

@AndroidEntryPoint
open class LoginActivity : BaseLoginActivity(), LoginModeController {

    private val loginTag = "vaultyLogin"

    /**
     * Whether this is the Pro build; picks the login layout and unlock gesture.
     */
    private val isPro = TierDefaults.defaultTier == SubscriptionTier.PRO

    /**
     * Assigned in onCreate, so scheduleMugshot must not run before that or the lateinit access
     * throws.
     */
    lateinit var intruderMugshot: IntruderMugshot
    @Inject
    lateinit var driveAccountManager: DriveAccountManager
    @Inject
    lateinit var runtimePermissions: RuntimePermissions

    @Inject
    lateinit var syncAdapter: SyncAdapter

    /**
     * The most recently shown alert dialog, so [dismissAlert] can tear it down.
     */
    private var alertDialog: BaseAlertDialog? = null

    /**
     * Open so subclasses can supply their own tag; setUpLoginView reports whatever this returns to
     * analytics.
     */
    open fun getLoginTag(): String = loginTag

    /**
     * setUpLoginView asks this method rather than reading isPro, so an override changes both the
     * layout and the unlock gesture.
     */
    open fun isProBuild(): Boolean = isPro

    private var loginFragment: LoginFragment2? = null

    /**
     * Media preloading only starts when runtime permissions are already granted, and a silent
     * Drive sign-in is started on every create.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (runtimePermissions.hasPermissions) {
            MediaManager.preload()
        }

        driveAccountManager.doSilentAuth { success ->
        }

        intruderMugshot = IntruderMugshot(this, settings)
    }

    /**
     * With permissions granted, each resume starts the background importer and submits a login
     * callback with selector 0 as a watcher.
     */
    override fun onResume() {
        super.onResume()

        if (runtimePermissions.hasPermissions) {
            VaultImporter.startBackground(applicationContext)
            val watcher = LoginCallbackAction(this, 0)
            VaultImporter.submit(watcher)
        }

        if ((settings as AppSettings).isFirstRunWizard) {
            // The first-run wizard path bypasses the password check entirely.
            finishLogin(0)
        } else {
            // A stored empty password or auth mode 0 means no credential is required, so login
            // finishes at once with selector 0.
            if ((settings as AppSettings).matchesPassword("") || (settings as AppSettings).currentAuthMode == 0) {
                finishLogin(0)
            } else {
                setUpLoginView()
            }

            // Runs whenever the wizard flag is off, on both the direct-login and login-view paths,
            // closing any gallery activity still referenced.
            if (MainActivity.galleryActivity != null) {
                val activity: Activity? = MainActivity.galleryActivity!!.get()
                activity?.finish()
            }
        }
        // currentThreadTimeMillis measures CPU time used by this thread, not wall time since
        // launch.
        Log.d("benchmark", "took ${SystemClock.currentThreadTimeMillis()} ms to load")
    }

    /**
     * Rebuilding the whole view replaces the fragment, and may start the biometric prompt again
     * when it is enabled.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setUpLoginView()
    }

    fun setUpLoginView() {
        setContentView(if (isProBuild()) R.layout.activity_pro_login_2 else R.layout.activity_lite_login_2)

        // The system biometric prompt runs on top of the chosen fragment when both stored flags
        // are true and the hardware is available; its callback uses selector 1.
        if ((settings as AppSettings).readBoolean("prompt_biometric", false) &&
                (settings as AppSettings).readBoolean("use_fingerprint", false) &&
                BiometricHelper.isAvailable(this)) {
            BiometricHelper.authenticate(this, LoginCallbackAction(this, 1))
        }

        // Mode 0 leaves no fragment, 524290 uses the password fragment, and 524289 uses the
        // biometric fragment with callback selector 2. Any other value keeps the fragment from the
        // previous setup, which is then placed again.
        when ((settings as AppSettings).currentAuthMode) {
            0 -> loginFragment = null
            524290 -> loginFragment = PasswordLoginFragment()
            524289 -> {
                val biometricLoginFragment = BiometricLoginFragment()
                biometricLoginFragment.restoredState = isProBuild()
                biometricLoginFragment.provider = LoginCallbackAction(this, 2)
                loginFragment = biometricLoginFragment
            }
            else -> {}
        }

        if (loginFragment != null) {
            val fm = supportFragmentManager
            // commitAllowingStateLoss does not throw after state has been saved, unlike commit.
            // The fragment may then be lost on restore. Replace drops the form of the last setup.
            fm.beginTransaction().apply {
                replace(R.id.fragmentView, loginFragment!!)
            }.commitAllowingStateLoss()
        }

        // Pro builds unlock by a long press on firstRunButton; Lite builds open the security
        // question with a tap on setUpButton.
        if(isProBuild()) {
            findViewById<View>(R.id.firstRunButton)
                .setOnLongClickListener(LongClickUnlock(this))
        } else {
            findViewById<View>(R.id.setUpButton)
                .setOnClickListener { view -> showSecurityQuestion(this, view) }
        }

        (getAnalytics() as AnalyticsTracker).setLoginTag(getLoginTag())
    }

    /**
     * After default back handling, the home screen is started in a new task, moving the user out
     * of the app.
     */
    final override fun onBackPressed() {
        super.onBackPressed()
        val setIntent = Intent(Intent.ACTION_MAIN)
        setIntent.addCategory(Intent.CATEGORY_HOME)
        setIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(setIntent)
    }

    final override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Sets the flag, records the last open time, launches the main activity with the selector,
     * then closes this screen.
     */
    open fun finishLogin(selector: Int) {
        isSetUp = true
        (settings as AppSettings).touchLastOpen()
        RootNavigator.launchMainActivity(this, selector)
        finish()
    }

    override fun onLoginSuccess() {
        finishLogin(0)
    }

    /**
     * Dismisses only when the dialog is showing and its decor view still has a window token, since
     * the window may already be gone; any exception is logged instead of thrown.
     */
    final override fun dismissAlert() {
        val dialog = alertDialog
        if (dialog != null) {
            try {
                if (dialog.isShowing) {
                    val view = dialog.window?.decorView
                    if (view?.windowToken != null) {
                        dialog.dismiss()
                    }
                }
            } catch (e: Exception) {
                Log.w("SafeDialogUtils", "Failed to dismiss AlertDialog safely", e)
            }
        }
    }

    /**
     * Posts an intruder mugshot on the UI thread. The photo is delayed by two
     * seconds while no earlier mugshot file is pending and the user is
     * subscribed; otherwise it is posted right away.
     */
    fun scheduleMugshot(reason: String) {
        // Without a UI handler nothing is scheduled.
        val handler = App.uiHandler ?: return

        val task = Runnable {
            intruderMugshot.takePhoto(reason)
        }

        val idle = intruderMugshot.pendingFile == null &&
                (intruderMugshot.settings as AppSettings).readBoolean("subscribed", true)
        handler.postDelayed(task, if (idle) 2000L else 0L)
    }

    companion object {
        /**
         * Shared by every instance in the process; set by finishLogin and read by checkSetUp.
         */
        var isSetUp: Boolean = false

        /**
         * Asks the stored security question; a right answer clears the password.
         */
        fun showSecurityQuestion(activity: LoginActivity, view: View) = with(activity) {
            // Ask the stored security question, if one was set up
            val question = (settings as AppSettings).readString("security_question", "")
            // With no stored question, only a toast is shown.
            if (question != "") {
                val scrollView = ScrollView(this)
                val layout = LinearLayout(this)
                layout.orientation = LinearLayout.VERTICAL
                val questionView = TextView(this)
                questionView.text = question
                layout.addView(questionView)
                val answerView: TextView = EditText(this)
                answerView.hint = getString(2132018065)
                layout.addView(answerView)
                scrollView.addView(layout)
                // The checker reads the answer field; both the positive button action and the
                // dismiss listener are given the same checker.
                val answerChecker = SecurityAnswerChecker(this, answerView)
                val dialog = AlertDialogBuilder(this).setTitle(getString(2132017834)).setView(scrollView)
                    .setPositiveButton(getString(2132017834), DialogClickAction(11, answerChecker))
                    .setNegativeButton(getString(2132017233), DialogCancelAction(3))
                    .setOnDismissListener(SecurityAnswerListener(answerChecker))
                    .create()
                alertDialog = dialog
                dialog?.show()
            } else {
                Toast.makeText(view.context, getString(2132017769), Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Returns isSetUp. When it is false, it shows a toast, then starts the first enabled entry
         * activity in the order login, stocks, calculator. It then finishes the calling activity,
         * and throws if none of the three is enabled.
         */
        fun checkSetUp(activity: ComponentActivity, disguiseManager: DisguiseManager): Boolean {
            if (!isSetUp) {
                Toast.makeText(activity, 2132017987, Toast.LENGTH_LONG).show()
                val manager = disguiseManager as DisguiseManagerImpl
                if (!manager.isEnabled(StocksDoorActivity::class.java)) {
                    manager.isEnabled(CalculatorDoorActivity::class.java)
                }
                // Send the user to whichever entry activity is still enabled
                val intent = if (manager.isEnabled(LoginActivity::class.java)) {
                    Intent(activity, LoginActivity::class.java)
                } else if (manager.isEnabled(StocksDoorActivity::class.java)) {
                    Intent(activity, StocksDoorActivity::class.java)
                } else {
                    if (!manager.isEnabled(CalculatorDoorActivity::class.java)) {
                        throw IllegalStateException("All login activities have been disabled")
                    }
                    Intent(activity, CalculatorDoorActivity::class.java)
                }
                activity.startActivity(intent)
                activity.finish()
            }
            return isSetUp
        }
    }
}

/**
 * These private extensions wrap AppSettings and manager calls under the names used in this file.
 */
private val AppSettings.isFirstRunWizard: Boolean
    get() = isFirstRunWizard()

private val AppSettings.currentAuthMode: Int
    get() = loginType

private fun AppSettings.matchesPassword(password: String): Boolean = checkPassword(password)

private fun DisguiseManagerImpl.isEnabled(cls: Class<*>): Boolean = isComponentEnabled(cls)

private fun LoginActivity.getAnalytics() = analytics
