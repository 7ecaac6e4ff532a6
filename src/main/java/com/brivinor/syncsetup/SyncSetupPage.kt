/*
 * Builds an onboarding pager page where the user either links a Drive account for backup or
 * declines backup, and chooses whether sync needs Wi-Fi. getView inflates the layout and wires the
 * listeners. It also starts a background thread that polls the vault size, then reveals the
 * no-backup button on the UI thread. onPagedTo stores the pager, and it must run before
 * nextScreen, which dereferences that pager with !!. The account and sync-condition views are
 * refreshed both at inflation and on each paging-to, and silent authentication fills in the
 * account email when it succeeds.
 */
package com.brivinor.syncsetup

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.android.easytracker.Analytics
import com.android.easytracker.AnalyticsTrackedActivity
import com.velrenix.SyncAdapter
import com.velrenix.drive.DriveAccountManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.brivinor.data.ContentManager
import com.brivinor.dynamicconfig.DynamicConfig
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.Scanners
import com.brivinor.settings.model.Settings
import com.brivinor.views.FancyPagerScreen
import com.brivinor.welcome.WelcomePagerScreen

class SyncSetupPage : FancyPagerScreen.PrettyPage, FancyPagerScreen.Transformer {

    private var fancyPagerScreen: FancyPagerScreen? = null
    private var selectAccountButton: Button? = null
    private var account: TextView? = null
    private var wifiOnlyImage: ImageView? = null
    private var wifiMobileImage: ImageView? = null

    /**
     * Starts true; onPagedTo recomputes it from whether a backup account is set, and nextScreen
     * clears it.
     */
    private var locked = true

    private val onWifiOnlyClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            setSyncConditionSelection(true)
        }
    }

    private val onWifiMobileClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            setSyncConditionSelection(false)
        }
    }

    private val onNoBackupClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // The activity comes from the context of the clicked view's grandparent, so the cast
            // throws unless that ViewGroup's context is an Activity.
            val activity = (v.parent.parent as ViewGroup).context as Activity
            val dialogBuilder = AlertDialog.Builder(activity)
                    .setTitle(R.string.verify_dont_backup_title)
                    .setMessage(R.string.verify_dont_backup_message)
                    .setPositiveButton(R.string.confirm_no_backup, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // Confirming logs out of Drive before advancing, so declining also
                            // drops any account linked earlier.
                            DriveAccountManager.logout(activity)
                            nextScreen()
                            Analytics.trackEvent("Sales", "authorized", "no backup", 0L)
                            WelcomePagerScreen.recordEvent("no_sync")
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)

            // The dialog is shown only while the activity is not finishing.
            if (!activity.isFinishing) {
                dialogBuilder.show()
            }
        }
    }

    /**
     * Enables the next step and unlocks, then simulates a click on next if it is visible,
     * otherwise on done; if neither is visible the page does not advance.
     */
    internal fun nextScreen() {
        fancyPagerScreen!!.enableNextStep()
        locked = false
        if (fancyPagerScreen!!.next.visibility == View.VISIBLE) {
            fancyPagerScreen!!.next.performClick()
        } else if (fancyPagerScreen!!.done.visibility == View.VISIBLE) {
            fancyPagerScreen!!.done.performClick()
        }
    }

    override fun getView(activity: AnalyticsTrackedActivity, viewGroup: ViewGroup): View {
        val view = activity.layoutInflater.inflate(R.layout.page_sync_setup, viewGroup, false)

        // These tag manager reads block the thread that calls getView.
        val showImage = TagManagerHelper.getBooleanBlocking("setup_sync_show_image", 0L, false)
        view.findViewById<View>(R.id.image).visibility = if (showImage) View.VISIBLE else View.GONE

        val explain = view.findViewById<TextView>(R.id.explain)
        explain.text = TagManagerHelper.getStringBlocking("setup_sync_description", 0L, activity.getString(R.string.explain_drive_backup))

        selectAccountButton = view.findViewById(R.id.btn_select_account)
        selectAccountButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The activity is found by unwrapping the button's context, and a null result
                // passes through the nullable cast. On success the callback queues a sync, starts
                // the backup trial, hides the old-user backup screen and then advances.
                DriveAccountManager.show(getActivity(v.context) as AnalyticsTrackedActivity?, object : Runnable {
                    override fun run() {
                        SyncAdapter.queueSync(activity)
                        Settings.startBackupTrial()
                        Settings.setShowOldUserBackupSetupScreen(false)
                        nextScreen()
                        WelcomePagerScreen.recordEvent("account_selected_and_authorized")
                    }
                })
                // Recorded right after show returns, before the callback runs, so it is logged
                // even when authorization never completes.
                WelcomePagerScreen.recordEvent("open_account_selection")
            }
        })

        val noBackupButton = view.findViewById<View>(R.id.no_backup)
        val loadingScreen = view.findViewById<View>(R.id.loading_screen)
        noBackupButton.setOnClickListener(onNoBackupClickListener)

        Thread(object : Runnable {
            override fun run() {
                // wait while the vault is empty and the scanner is still running
                var contentCount: Int
                // Polls every 100 ms while the vault is empty and the scanner reports running; the
                // non-short-circuit and evaluates both sides. Example: the vault stays empty and
                // scanning stops after the third check, so the loop ends, and one more read 100 ms
                // later decides the result.
                do {
                    Thread.sleep(100)
                    contentCount = ContentManager.getVaultSize(activity)
                } while ((contentCount < 1) and Scanners.isScanning.get())
                // short delay before checking the vault content again
                Thread.sleep(100)
                contentCount = ContentManager.getVaultSize(activity)
                val hasContent = contentCount > 0
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        // The button appears if content exists or the config flag allows it, and
                        // the loading screen is always hidden.
                        if (hasContent || DynamicConfig.getBool(activity, R.bool.display_no_backup)) {
                            noBackupButton.visibility = View.VISIBLE
                        }
                        loadingScreen.visibility = View.GONE
                    }
                })
                // Set from the background thread after the UI update is posted, so it may run
                // before that update does.
                Analytics.setUserProperty("HadContentOnInstall", hasContent.toString())
            }
        }).start()

        account = view.findViewById(R.id.account)
        setUpViewBasedOnAccountSet(activity)

        wifiOnlyImage = view.findViewById(R.id.wifi_image)
        wifiMobileImage = view.findViewById(R.id.wifi_mobile_image)

        val wifiGroup = view.findViewById<ViewGroup>(R.id.wifi)
        val wifiMobileGroup = view.findViewById<ViewGroup>(R.id.wifi_mobile)
        wifiGroup.setOnClickListener(onWifiOnlyClickListener)
        wifiMobileGroup.setOnClickListener(onWifiMobileClickListener)
        setSyncConditionSelection(Settings.getSyncRequireWifi())

        return view
    }

    override fun onPagedTo(fancyPagerScreen: FancyPagerScreen) {
        this.fancyPagerScreen = fancyPagerScreen
        locked = !Settings.hasOnlineBackupAccountSet()
        // INVISIBLE keeps the forward controls' layout space while hiding them until an account is
        // set.
        fancyPagerScreen.forwardControls.visibility = if (locked) View.INVISIBLE else View.VISIBLE

        setUpViewBasedOnAccountSet(fancyPagerScreen.context)

        // Guards the case where onPagedTo runs before getView, since setSyncConditionSelection
        // dereferences both images with !!.
        if (wifiOnlyImage != null) {
            setSyncConditionSelection(Settings.getSyncRequireWifi())
        }
    }

    /**
     * Resets the views to the unlinked state first; only success is overridden, so a failed silent
     * sign-in leaves that state in place.
     */
    private fun setUpViewBasedOnAccountSet(context: Context) {
        if (selectAccountButton != null && account != null) {
            selectAccountButton!!.setText(R.string.select_account)
            account!!.visibility = View.INVISIBLE

            object : DriveAccountManager.SilentAuth(context) {
                override fun success(driveAccount: GoogleSignInAccount) {
                    selectAccountButton!!.setText(R.string.change_sync_account)
                    account!!.visibility = View.VISIBLE
                    account!!.text = context.getString(R.string.setup_sync_with, driveAccount.email)
                }
            }
        }
    }

    /**
     * Iterate the current view's context and its base contexts to find the first activity
     * @param viewContext the current context
     * @return the first context that is an instance of an Activity or null if the current view does not have a parent activity
     */
    internal fun getActivity(viewContext: Context): Activity? {
        // Example: an Activity wrapped in a theme wrapper is returned after one unwrapping step,
        // and a context that is not a ContextWrapper yields null.
        var context = viewContext
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    private fun setSyncConditionSelection(wifiOnly: Boolean) {
        // The setting is written on every call, so the initial call in getView stores the current
        // value again.
        Settings.setSyncRequireWifi(wifiOnly)
        wifiOnlyImage!!.setImageResource(if (wifiOnly) R.drawable.sync_wifi_selected else R.drawable.sync_wifi_unselected)
        wifiMobileImage!!.setImageResource(if (wifiOnly) R.drawable.sync_wifi_and_mobile_unselected else R.drawable.sync_wifi_and_mobile_selected)
    }

    /**
     * Does nothing with position, so the page has no paging animation of its own.
     */
    override fun transform(position: Float) {
    }
}
