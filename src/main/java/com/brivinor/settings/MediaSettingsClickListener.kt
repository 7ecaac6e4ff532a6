/*
 * Counts clicks on a media settings preference. Each of the first two clicks logs an analytics
 * "click" event carrying the preference key and then starts a scan through MediaSettingsFragment's
 * companion. Once the count reaches three, clicks instead build a progress message from
 * R.string.scanning and queue a DispatchTask at real-time priority.
 */
package com.brivinor.settings

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import android.content.ContextWrapper as HiltContextWrapper
import com.brivinor.R
import com.brivinor.helpers.BackgroundTasks
import app.dialog.ProgressDialogManager
import app.events.AnalyticsEvents
import app.hilt.fragments.DispatchTask

class MediaSettingsClickListener(val fragment: MediaSettingsFragment) : Preference.OnPreferenceClickListener {
    private var clickCount: Int = 0

    override fun onPreferenceClick(preference: Preference): Boolean {
        // The counter rises before the check and is never reset here, so click three (count 3) and
        // every later click take the branch below, skipping analytics and the direct scan.
        clickCount++
        if (clickCount >= 3) {
            val context = fragment.context!!
            val dialog = ProgressDialogManager.createMessage(R.string.scanning, false)
            BackgroundTasks.addREALTIMEPriorityTask(task = DispatchTask(fragment, dialog, context as HiltContextWrapper, 0))
            return true
        }
        (fragment.analytics as AnalyticsEvents).logEvent(0L, fragment.activity!!.packageName, "click", preference.key)
        MediaSettingsFragment.Companion.scan(fragment.activity as AppCompatActivity, fragment.settings)

        return true
    }
}
