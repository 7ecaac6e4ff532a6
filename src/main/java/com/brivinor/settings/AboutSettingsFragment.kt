/*
 * Shows the About settings screen and builds support emails. The fragment attaches click listeners
 * to its preferences, puts the installed version in the version summary, and shows the
 * subscription entry only when the store reports subscriptions. In the companion, writeEmailDialog
 * collects a message and sendEmailWithInfo appends device details and every DiagnosticLog entry.
 * sendEmailWithInfo also copies the external and internal logs into the cache directory and
 * attaches them through FileProvider. addDiagnosticInfo fills DiagnosticLog on a background
 * thread, so an email sent before that thread finishes lacks the entries not yet added. onResume
 * and onStop share needsRefresh: once a busy settings state is seen, onStop no longer commits
 * settings.
 */
package com.brivinor.settings

import app.dialog.ProgressDialogManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.InputType
import android.text.format.DateUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import app.ads.BillingState
import app.ads.LicenseState
import app.base.BaseActivity
import app.store.BillingSource
import app.store.StoreImpl
import com.brivinor.data.MediaQueries
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.Exceptions.NoSpaceLeft
import dagger.hilt.android.AndroidEntryPoint
import diagnostics.DiagnosticLog
import app.fileops.FileUtils
import com.brivinor.storage.DataSource
import java.io.File
import java.io.IOException
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.coroutines.launch
import logging.LogFiles
import ads.AdConsentManager
import app.ads.AdsManager
import app.hilt.fragments.AboutPreferenceClickListener
import app.hilt.fragments.AdConsentRevocationUpdater
import app.hilt.fragments.AboutSettingsFragmentBase
import uihelpers.DialogHelper

@AndroidEntryPoint
class AboutSettingsFragment : AboutSettingsFragmentBase() {

    /**
     * Settings store that onStop commits unless onResume has set needsRefresh.
     */
    @Inject
    lateinit var settings: VaultLocation

    /**
     * onCreate casts this to StoreImpl to decide whether the subscription entry is visible, so any
     * other BillingSource implementation makes that cast throw.
     */
    @Inject
    lateinit var store: BillingSource

    @Inject
    lateinit var billingState: BillingState

    @Inject
    lateinit var licenseState: LicenseState

    @Inject
    lateinit var adConsentManager: AdConsentManager

    @Inject
    lateinit var adsManager: AdsManager

    override val titleRes = R.string.about_short
    /**
     * One listener built with 0 serves the privacy policy, email, beta invite and consent
     * revocation entries; the subscription entry gets its own listener built with 1.
     */
    private val clickListener = AboutPreferenceClickListener(this, 0)
    /**
     * onResume sets this when settings.busyState is nonzero, and nothing in this class clears it,
     * so from then on onStop skips the commit for this fragment instance.
     */
    private var needsRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs onCreatePreferences, so the prefs_about tree exists before the
        // lookups below.
        super.onCreate(savedInstanceState)
        // The !! makes onCreate throw if prefs_about lacks this key; ad_consent_revocation is the
        // only key looked up with ?. and so may be absent.
        val managerPreference = findPreference<Preference>("manage_subscription")!!
        managerPreference.isVisible = (store as StoreImpl).hasSubscriptions()
        managerPreference.onPreferenceClickListener = AboutPreferenceClickListener(this, 1)

        val versionPref = findPreference<Preference>("version")!!
        // The summary is the versionName that PackageManager reports for this application's own
        // package.
        versionPref.summary =
            requireActivity().packageManager.getPackageInfo(requireActivity().application.packageName, 0).versionName
        val privacyPolicy = findPreference<Preference>("privacy_policy")!!
        privacyPolicy.onPreferenceClickListener = clickListener
        val emailUs = findPreference<Preference>("email_us")!!
        emailUs.onPreferenceClickListener = clickListener

        val betaInvite = findPreference<Preference>("beta_invite")!!
        // The beta invite is hidden only when the ARE_BETA string resource equals "true"; the
        // click listener is attached either way.
        if (requireActivity().getString(R.string.ARE_BETA) == "true") {
            betaInvite.isVisible = false
        }
        betaInvite.onPreferenceClickListener = clickListener

        val adConsentRevocation = findPreference<Preference>("ad_consent_revocation")
        adConsentRevocation?.onPreferenceClickListener = clickListener
    }

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        addPreferencesFromResource(R.xml.prefs_about)
    }

    override fun onStop() {
        super.onStop()
        // The commit is skipped once onResume has seen a nonzero busyState.
        if (!needsRefresh) {
            settings.commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // A nonzero busyState only marks needsRefresh. Otherwise the host becomes the
        // ProgressDialogManager activity; the as cast throws if the host is not a BaseActivity,
        // and a null activity passes through as null.
        when {
            settings.busyState != 0 -> {
                needsRefresh = true
            }
            else -> {
                ProgressDialogManager.setCurrentActivity(activity as BaseActivity?)
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Runs in the view lifecycle scope, so the update is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            AdConsentRevocationUpdater(this@AboutSettingsFragment).update()
        }
    }

    companion object {

        /**
         * The companion as the Java callers read it.
         */
        @JvmField
        val companion: Companion = this

        /**
         * The send button of the write-email dialog: sends the typed text with the diagnostic
         * info, or reopens the dialog when the text is too short.
         */
        @JvmStatic
        fun onWriteEmailClicked(input: EditText, context: Context, dialog: DialogInterface, which: Int) {
            // The text must be longer than 10 characters: an 11-character message is sent, while a
            // 10-character one shows the error toast, closes this dialog and opens a new, empty
            // one.
            val emailBody = input.text.toString()
            if (emailBody.length > 10) sendEmailWithInfo(context, emailBody)
            else {
                Toast.makeText(context, R.string.write_email_err_too_short, Toast.LENGTH_LONG).show()
                DialogHelper.dismissQuietly(dialog)
                writeEmailDialog(context)
            }
        }

        /**
         * Formats a millisecond timestamp as a numeric date with year and time, using App.context
         * rather than the caller's context.
         */
        private fun formatTime(time: Long): String =
            DateUtils.formatDateTime(
                App.context,
                time,
                DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_TIME
            )

        @JvmStatic
        fun writeEmailDialog(context: Context?) {
            // Builds a dialog around a five-line EditText with sentence capitalisation. Its send
            // button applies the same more-than-10-characters rule as onWriteEmailClicked, and a
            // short entry calls this method again, so the new dialog starts with an empty field.
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.write_email_title)

            val input = EditText(context)
            input.inputType = input.inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            input.setLines(5)
            builder.setView(input)

            builder.setPositiveButton(R.string.write_email_send) { dialog, _ ->
                val emailBody = input.text.toString()
                if (emailBody.length > 10) sendEmailWithInfo(context, emailBody)
                else {
                    Toast.makeText(context, R.string.write_email_err_too_short, Toast.LENGTH_LONG).show()
                    DialogHelper.dismissQuietly(dialog)
                    writeEmailDialog(context)
                }
            }
            // A null listener lets Cancel simply close the dialog.
            builder.setNegativeButton(R.string.menu_cancel, null)
            builder.show()
        }

        fun addDiagnosticInfo(
            context: Context?,
            settings: VaultLocation,
            driveAccountManager: DriveAccountManager,
            store: BillingSource
        ) {
            // Collection runs on a new thread that prepares a Looper, and the method returns at
            // once; each entry is added to DiagnosticLog as its line completes.
            Thread {
                Looper.prepare()
                DiagnosticLog.add("Vaulted Items", "" + MediaQueries.countItems(context))
                DiagnosticLog.add("Subvault Passwords", "" + settings.subvaultPasswords().size)
                // context!! throws here if context is null. The Vaults entry is added only if the
                // loader calls back with a non-null cursor, which is then closed.
                MediaQueries.createMediaLoader(context!!) { _, cursor ->
                    if (cursor != null) {
                        DiagnosticLog.add("Vaults", "" + cursor.count)
                        cursor.close()
                    }
                }
                DiagnosticLog.add("Device Account", driveAccountManager.getAccountEmail())
                DiagnosticLog.add("Subscribed", if ((store as StoreImpl).hasSubscriptions()) "Yes" else "No")
                // A stored value of 0 or less, including the -1 default, gives the no-sync text.
                // first_sync_date is read from the raw prefs with a 0 default, so an unset value
                // gives "None recorded".
                val lastSync = settings.getLong("last_sync", -1L)
                DiagnosticLog.add(
                    "Last Sync",
                    if (lastSync > 0L) formatTime(lastSync) else "No recorded sync on this device"
                )
                val firstSync = settings.getPrefs().getLong("first_sync_date", 0L)
                DiagnosticLog.add("First Sync", if (firstSync > 0L) formatTime(firstSync) else "None recorded")
                // Joins the keys of both purchase maps, each followed by a newline, so keys a and
                // b give "a", newline, "b", newline. Nothing is added when both maps are empty.
                var purchasedItems = ""
                for (entry in (store as StoreImpl).purchasedInApps.entries) {
                    purchasedItems = purchasedItems + entry.key + "\n"
                }
                for (entry in (store as StoreImpl).purchasedSubs.entries) {
                    purchasedItems = purchasedItems + entry.key + "\n"
                }
                if (purchasedItems.length > 0) {
                    DiagnosticLog.add("Purchased Items", purchasedItems)
                }
            }.start()
        }

        fun sendEmailWithInfo(context: Context?, emailMessage: String?) {
            // The message is nullable, and += on a nullable String concatenates, so a null message
            // turns into the text "null" followed by the three newlines.
            var emailMessage = emailMessage
            emailMessage += "\n\n\n"
            // context!! throws for a null context; after it, Kotlin treats context as non-null for
            // the rest of the method.
            context!!

            // Append diagnostic information to the email
            emailMessage += "\n                ${context.getString(R.string.diagnostic_heading)}\n\n                ".trimIndent()
            emailMessage += "Version: ${App.versionName}\n"
            emailMessage += "\n                Android Version: ${Build.VERSION.RELEASE}\n\n                ".trimIndent()

            emailMessage += "\n                Device: ${Build.MODEL}\n\n                ".trimIndent()
            emailMessage += "\n                Manufacturer: ${Build.MANUFACTURER}\n\n                ".trimIndent()
            emailMessage += "\n                Brand: ${Build.BRAND}\n\n                ".trimIndent()

            // Every DiagnosticLog entry becomes a "key: value" line in the map's key order.
            // Entries that addDiagnosticInfo's thread has not yet added do not appear.
            for (key in DiagnosticLog.entries.keys) {
                emailMessage += "\n                    $key: ${DiagnosticLog.entries[key]}\n\n                    ".trimIndent()
            }

            // create the Intent
            val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                // The ARE_BETA resource picks the recipient: "true" selects the beta address and
                // any other value selects the support address.
                val emailArray: Array<String> = when (context.getString(R.string.ARE_BETA)) {
                    "true" -> arrayOf("beta@mail.example")
                    else -> arrayOf("support@mail.example")
                }

                type = "plain/text"
                putExtra(Intent.EXTRA_EMAIL, emailArray)
                putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject))
                putExtra(Intent.EXTRA_TEXT, emailMessage)
            }
            val uriList: ArrayList<Uri> = ArrayList()
            // FileProvider authority string used for both attachments.
            val authority = context.getString(2132017452)
            // The external log is copied into the cache directory as externalLog.txt and attached
            // from there. NoSpaceLeft or an IOException prints the stack trace and yields null, so
            // the email is sent without that file.
            val extLog = if (LogFiles.externalLog.value.exists()) {
                val logsTmpFile = File(LogFiles.settings.value.cacheDirectory, "externalLog.txt")
                try {
                    FileUtils.copyTo(
                        DataSource.fromFile(LogFiles.externalLog.value, LogFiles.storage.value),
                        logsTmpFile,
                        false,
                        null,
                        null,
                        true
                    ).file
                } catch (e: NoSpaceLeft) {
                    e.printStackTrace()
                    null
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            } else null

            if (extLog != null) uriList.add(
                FileProvider.getUriForFile(context, authority, extLog)
            )

            // As with the external log, a missing source yields no attachment.
            val internalLog: File? = LogFiles.internalLog.let { log ->
                val tmpFile = File(LogFiles.settings.value.cacheDirectory, "internalLog.txt")
                if (log.value.exists()) {
                    // A NoSpaceLeft or IOException during the copy also yields null, so there is
                    // no internal log attachment.
                    try {
                        FileUtils.copyTo(
                            DataSource.fromFile(log.value, LogFiles.storage.value),
                            tmpFile,
                            false,
                            null,
                            null,
                            true
                        ).file
                    } catch(e: NoSpaceLeft) {
                        e.printStackTrace()
                        null
                    } catch (e: IOException) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
            }

            if (internalLog != null) uriList.add(
                FileProvider.getUriForFile(context, authority, internalLog)
            )

            // The list can be empty when neither log exists or both copies failed; the intent is
            // still sent.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)

            // Wrapping the intent in a chooser lets the user pick the mail app. It is started from
            // the given context.
            context.startActivity(
                Intent.createChooser(
                    emailIntent,
                    context.getString(R.string.email_title)
                )
            )
        }
    }

}
