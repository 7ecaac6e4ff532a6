package listeners

import android.view.View
import com.brivinor.syncsetup.SyncSetupFragment
import com.velrenix.drive.GoogleDriveAuthActivity

/**
 * Clicks of the sync setup screen. Each control exists in both layout variants: codes 0 and 1 are
 * the permissions text, 2 and 3 the connect button, 4 and 5 the skip button.
 */
class SyncSetupClickListener(private val fragment: SyncSetupFragment, private val code: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (code) {
            0, 1 -> fragment.showPermissionsFaqDialog()
            // The sign-in result reaches the fragment's launcher callback.
            2, 3 -> fragment.permissionLauncher.launch(GoogleDriveAuthActivity.createIntent(fragment.requireContext()))
            else -> fragment.showRiskWarningDialog()
        }
    }
}
