/*
 * Handles taps on the albums screen's floating action button, with mode choosing the action: 0
 * opens the gallery, 1 takes a picture, and any other value records video. Picture and video first
 * check the camera permission and start a CameraPermissionRequest when it is missing. Every branch
 * collapses the button afterwards.
 */
package app.albums.view

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import app.events.EventDispatcher
import app.navigation.NavigationHelper
import com.brivinor.albums.AlbumsFragment
import com.brivinor.albums.AlbumsFragmentDirections
import com.brivinor.albums.actionbutton.VaultyActionButton

class AlbumsFabClickListener(private val fragment: AlbumsFragment, private val button: VaultyActionButton, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                AlbumsFragmentDirections.actionAlbumsFragmentToGalleryNav().let { NavigationHelper.navigate(fragment, it) }
                // The click event is logged after navigating; in the camera branches it is logged
                // only when the permission is already held.
                EventDispatcher.dispatchEvent(fragment.eventDispatcher, "FloatingActionButton", "click", "hide_view_gallery")
                button.collapse()
            }
            1 -> {
                if (fragment.cleanerSettings.hasPermission(android.Manifest.permission.CAMERA)) {
                    // This falls back to the system still-image camera when no camera app takes a
                    // capture request for a result.
                    if (Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(fragment.requireActivity().packageManager) != null) {
                        fragment.launchCapture(true)
                    } else {
                        fragment.startActivity(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA))
                    }
                    EventDispatcher.dispatchEvent(fragment.eventDispatcher, "FloatingActionButton", "click", "take_picture")
                } else {
                    // The last argument differs by branch: 0 for the picture request and 1 for the
                    // video request.
                    CameraPermissionRequest(fragment, fragment.requireActivity(), 0)
                }
                button.collapse()
            }
            else -> {
                if (fragment.cleanerSettings.hasPermission(android.Manifest.permission.CAMERA)) {
                    // The video branch calls launchCapture(false) directly, without the
                    // resolveActivity fallback used for pictures.
                    fragment.launchCapture(false)
                    EventDispatcher.dispatchEvent(fragment.eventDispatcher, "FloatingActionButton", "click", "take_video")
                } else {
                    CameraPermissionRequest(fragment, fragment.requireActivity(), 1)
                }
                button.collapse()
            }
        }
    }
}
