/*
 * Waits two seconds, then clears hideState.isSuccess in the UI state, keeping every other field.
 */
package app.mediapager

import com.brivinor.media.pager.MediaPagerViewModel
import kotlinx.coroutines.delay

private suspend fun MediaPagerViewModel.hideControlsCoroutine() {
    delay(2000L)
    _uiState.value = _uiState.value.let { it.copy(hideState = it.hideState.copy(isSuccess = false)) }
}
