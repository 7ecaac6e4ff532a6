package app.callbacks

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.navigation.fragment.findNavController
import app.events.EventDispatcher
import com.brivinor.settings.model.VaultyPreferences
import com.brivinor.syncsetup.SyncSetupFragment

/**
 * Result of the Google Drive sign-in that a screen launched; kind 23 is SyncSetupFragment's.
 */
class DispatchAdapter(val kind: Int, val target: Any?) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        val fragment = target as SyncSetupFragment
        // Results other than RESULT_OK do nothing: no sync, no navigation and no event.
        if (result.resultCode != Activity.RESULT_OK) {
            return
        }
        fragment.syncAdapter.queueSync(fragment.requireContext(), false)
        if (fragment.isAdded) {
            fragment.findNavController().navigateUp()
        }
        fragment.settings.saveBoolean(VaultyPreferences.IS_BACKUP_AUTHORIZED, true)
        EventDispatcher.dispatchEvent(fragment.analytics, "FirstRun", "Step", "account_selected_and_authorized")
    }
}
