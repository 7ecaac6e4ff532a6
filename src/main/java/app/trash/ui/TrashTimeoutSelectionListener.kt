/*
 * Stores the trash timeout chosen on the spinner in settings under trash_timeout and then bumps
 * the sync version. The timeouts array holds numeric strings indexed by spinner position, and an
 * entry that is not numeric makes toLong throw NumberFormatException.
 */
package app.trash.ui

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import app.navigation.NavigationHelper
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.VaultNavDirections
import com.brivinor.trash.TrashFragment

class TrashTimeoutSelectionListener(val restoring: Boolean, val savedIndex: kotlin.jvm.internal.Ref.IntRef, val fragment: TrashFragment, val timeouts: Array<String>) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // When restoring is set, any position other than savedIndex opens the subscribe screen and
        // snaps the spinner back, and the saved index's value is stored instead of the picked one.
        // For example, with savedIndex 1 and a pick of 3, the code navigates, resets the spinner
        // to 1 and saves timeouts[1].
        if (restoring) {
            val desiredIndex = savedIndex.element
            if (position != desiredIndex) {
                val action = VaultNavDirections.actionGlobalSubscribeFragment()
                NavigationHelper.navigate(fragment, action)
            }
            if (position != desiredIndex) (fragment.binding!!.spinner as Spinner).setSelection(desiredIndex)
            (fragment.settings as AppSettings).saveLong(timeouts[desiredIndex].toLong(), "trash_timeout")
            (fragment.settings as AppSettings).bumpSyncVersion()
        } else {
            (fragment.settings as AppSettings).saveLong(timeouts[position].toLong(), "trash_timeout")
            (fragment.settings as AppSettings).bumpSyncVersion()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
