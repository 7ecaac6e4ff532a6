package cleaner

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import app.compat.CompatFlags
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.AppComponentImpl
import dagger.hilt.android.EntryPointAccessors
import permissions.RuntimePermissions

/**
 * The app's runtime permissions, and whether the cleaner of the hide service may run: it removes
 * the vault copies left behind by sharing, so it needs the storage permission.
 */
class CleanerSettings(private val context: Context) {

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun isEnabled(): Boolean {
        val permission = if (Build.VERSION.SDK_INT >= 33) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        return hasPermission(permission)
    }

    /**
     * Whether the app holds the storage access it needs to read and move the user's media (the
     * first-run setup asks for it): access to all files where the app targets Android 11, else
     * the runtime storage permissions.
     */
    fun hasStoragePermission(): Boolean =
        if (Build.VERSION.SDK_INT >= 30 && CompatFlags.isTargetingSdk30Copy(context)) {
            Environment.isExternalStorageManager()
        } else {
            RuntimePermissions(context).hasPermissions
        }

    companion object {
        /**
         * The instance of the app component.
         */
        @JvmStatic
        fun getInstance(): CleanerSettings {
            val component = EntryPointAccessors.fromApplication(App.context, app.media3.r_2::class.java) as AppComponentImpl
            return component.cleanerSettingsProvider.get() as CleanerSettings
        }
    }
}
