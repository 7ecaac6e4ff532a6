/*
 * Rotates an item by 90 degrees, stores the new orientation through the content resolver, and
 * reports the work through isRotating and rotationVersion.
 */
package app.mediapager

import app.media3.VaultMediaItem
import com.brivinor.media.pager.MediaPagerViewModel
import androidx.appcompat.app.AppCompatActivity
import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

suspend fun MediaPagerViewModel.rotateItemCoroutine(item: VaultMediaItem, activity: AppCompatActivity) {
    try {
        _uiState.value = _uiState.value.copy(isRotating = true)
        // Rotate by 90° and store the new orientation.
        val newOrientation = (item.orientation + 90) % 360
        // The orientation wraps at 360, so 270 is stored as 0.
        item.updateOrientation(newOrientation, activity.contentResolver)
        _uiState.value = _uiState.value.let { it.copy(rotationVersion = it.rotationVersion + 1) }
        _uiState.value = _uiState.value.copy(isRotating = false)
    } catch (e: Exception) {
        _uiState.value = _uiState.value.copy(isRotating = false)
        // isRotating is cleared before cancellation is rethrown; other failures are only logged.
        if (e is CancellationException) throw e
        Log.e("MediaPager", "Failed to rotate item", e)
    }
}
