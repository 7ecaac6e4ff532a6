package app.dispatch3

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import app.compat.CompatFlags
import app.navigation.NavigationHelper
import com.brivinor.albums.AlbumsFragment
import com.brivinor.albums.AlbumsFragmentDirections
import com.brivinor.welcome.ExperimentWelcomeFragment
import com.brivinor.welcome.StoragePermissionFragment
import permissions.RuntimePermissions

/**
 * Button handler of several screens, selected by [kind].
 */
class ViewActionListener(private val kind: Int, private val target: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            // No album yet: the gallery opens to pick media to hide.
            12 -> NavigationHelper.navigate(target as AlbumsFragment, AlbumsFragmentDirections.actionAlbumsFragmentToGalleryNav())

            // The welcome screen's start button: the setup goes to its first unmet step, and
            // every return to the welcome screen goes on to the next one.
            17 -> {
                val fragment = target as ExperimentWelcomeFragment
                fragment.navigateOnResume = true
                fragment.proceedToNextStep()
            }

            // The storage permission screen's button: an app that targets Android 11 asks for
            // access to all files on the system's settings page, an older one asks for the
            // runtime storage permissions.
            18 -> {
                val fragment = target as StoragePermissionFragment
                val context = fragment.requireContext()
                if (Build.VERSION.SDK_INT >= 30 && CompatFlags.isTargetingSdk30Copy(context)) {
                    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + context.packageName))
                    @Suppress("UNCHECKED_CAST")
                    (fragment.settingsLauncher as ActivityResultLauncher<Intent>).launch(intent)
                } else if (!fragment.storagePermissionPending) {
                    fragment.storagePermissionPending = true
                    @Suppress("UNCHECKED_CAST")
                    (fragment.permissionLauncher as ActivityResultLauncher<Array<String>>).launch(RuntimePermissions.storagePermissions())
                }
            }

            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
