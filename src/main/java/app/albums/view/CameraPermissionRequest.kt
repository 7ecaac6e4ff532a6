package app.albums.view

import android.Manifest
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.brivinor.albums.AlbumsFragment

/**
 * Asks for the camera permission that a capture from the albums screen needs; kind 0 was started
 * by the photo button and 1 by the video button, and the request code tells them apart.
 */
class CameraPermissionRequest(
    private val fragment: AlbumsFragment,
    private val activity: FragmentActivity,
    private val kind: Int,
) {
    init {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE + kind)
    }

    companion object {
        const val REQUEST_CODE = 4200
    }
}
