package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Whether the app holds the runtime permissions it needs to read and move the user's media.
 */
class RuntimePermissions(private val context: Context) {

    val hasPermissions: Boolean
        get() {
            return storagePermissions().all { hasPermission(context, it) }
        }

    companion object {
        /**
         * The runtime permissions that reading and moving the user's media needs.
         */
        @JvmStatic
        fun storagePermissions(): Array<String> = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        @JvmStatic
        fun hasPermission(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
