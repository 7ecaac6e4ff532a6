/*
 * Shows the about settings screen from settings_about. After a passing login check, it passes the
 * app version to K of the version preference and gives three link preferences one shared click
 * listener. d0 and a0 share deferredRefresh: when d0 sees a nonzero AppSettings.busyCount, a0
 * skips AppSettings.onSettingsPaused.
 */
package com.brivinor.settings.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.widget.EditText

import androidx.preference.Preference

import com.wellenor.vaultyfree.R
import com.brivinor.lightspeed.App
import com.brivinor.login.LoginActivity

import fragments.BaseSettingsFragment

import lifecycle.ActivityTracker

import listeners.SendEmailClickListener

import prefs.AppSettings

import z5.d_2

class AboutSettingsFragment : BaseSettingsFragment() {

    override val titleRes: Int
        get() = R.string.settings_about_title

    override fun A0(savedInstanceState: Bundle?, rootKey: String?) {
        z0(R.xml.settings_about)
    }

    /**
     * Set only by d0. It is true while busyCount was nonzero at the last d0, and false after a d0
     * that found it zero.
     */
    private var deferredRefresh = false

    /**
     * Picks the target from the preference key in B. The two link keys use an ACTION_VIEW web
     * address, and email_us builds a mailto intent with a subject. Any other key returns false
     * without starting anything.
     */
    private var linkClickListener = Preference.d_2 { preference ->
        val i = Intent(Intent.ACTION_VIEW)

        when (preference.B) {
            "more_apps" ->
                i.data = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")

            "privacy_policy" ->
                i.data = Uri.parse("http://www.app-maker.example/privacy_policy.txt")

            "email_us" -> {
                i.data = Uri.fromParts("mailto", "support@app-maker.example", null)
                i.putExtra(Intent.EXTRA_SUBJECT, "Vaulty App Feedback")

                // Limits the mail intent to the first resolved activity whose package name ends in
                // .gm. If none matches, SendEmailDialog is shown instead.
                val packageMan = r().packageManager
                val activities = packageMan.queryIntentActivities(i, 0)
                var foundActivity = false
                for (ai in activities) {
                    if (ai.activityInfo.packageName.endsWith(".gm")) {
                        i.setPackage(ai.activityInfo.packageName)
                        foundActivity = true
                        break
                    }
                }

                // Returning true here skips startActivity below, so the mailto intent is launched
                // only when a matching package was found.
                if (!foundActivity) {
                    SendEmailDialog.show(m0())
                    return@d_2 true
                }
            }

            else -> return@d_2 false
        }

        startActivity(i)

        true
    }

    /**
     * Builds a five-line text box with sentence capitalisation. The send button hands the box and
     * the context to SendEmailClickListener, and cancel just closes the dialog.
     */
    object SendEmailDialog {
        @JvmStatic
        fun show(context: Context) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.dialog_send_email_title)
            val textbox = EditText(context)
            textbox.inputType = textbox.inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            textbox.setLines(5)
            builder.setView(textbox)
            builder.setPositiveButton(R.string.dialog_send_email_send, SendEmailClickListener(textbox, context))
            builder.setNegativeButton(R.string.cancel, null)
            builder.show()
        }
    }

    override fun R(savedInstanceState: Bundle?) {
        super.R(savedInstanceState)

        // The listeners are attached only when LoginActivity.checkLogin returns true for m0().
        // Each key must exist in settings_about, or !! throws a NullPointerException.
        if (LoginActivity.checkLogin(m0())) {
            var ps = e("version")!!
            ps.K(App.versionName)

            ps = e("more_apps")!!
            ps.G = linkClickListener

            ps = e("privacy_policy")!!
            ps.G = linkClickListener

            ps = e("email_us")!!
            ps.G = linkClickListener
        }
    }

    override fun a0() {
        g0 = true

        // onSettingsPaused is skipped while a refresh is deferred, so busy work is not cut short
        // by this call.
        if (!deferredRefresh) {
            AppSettings.onSettingsPaused()
        }
    }

    override fun d0() {
        super.d0()

        // Example: with busyCount 2, the flag is set and ActivityTracker is not told. With
        // busyCount 0, the flag clears and r() is passed on as d_2.
        if (AppSettings.busyCount != 0) {
            deferredRefresh = true
        } else {
            deferredRefresh = false
            ActivityTracker.onActivityResumed(r() as d_2)
        }
    }
}
