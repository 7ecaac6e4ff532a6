package app.trash.ui

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import app.navigation.NavigationHelper
import com.brivinor.di.settings.SettingsManagerImpl
import com.brivinor.lightspeed.VaultNavDirectionsHolder
import com.brivinor.trash.TrashFragment
import kotlin.jvm.internal.v_2

/**
 * While restoring, the spinner is held at savedIndex.b: any other position opens the subscribe
 * screen, then the saved value is written back. Otherwise the picked position is saved. Timeouts
 * must parse as Long, or toLong throws.
 */
class TrashTimeoutSelectionListener(val restoring: Boolean, val savedIndex: v_2, val fragment: TrashFragment, val timeouts: Array<String>) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (restoring) {
            val desiredIndex = savedIndex.b
            if (position != desiredIndex) {
                val action = VaultNavDirectionsHolder.actionGlobalSubscribeFragment()
                NavigationHelper.navigate(fragment, action)
            }
            (fragment.binding!!.timeoutSpinner as Spinner).setSelection(desiredIndex)
            (fragment.getSettings() as SettingsManagerImpl).saveLong(timeouts[desiredIndex].toLong(), "trash_timeout")
            (fragment.getSettings() as SettingsManagerImpl).bumpSyncVersion()
        } else {
            (fragment.getSettings() as SettingsManagerImpl).saveLong(timeouts[position].toLong(), "trash_timeout")
            (fragment.getSettings() as SettingsManagerImpl).bumpSyncVersion()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
