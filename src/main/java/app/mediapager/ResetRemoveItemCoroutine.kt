/*
 * After 100 ms, sets removeItem back to -1, the value for no pending removal.
 */
package app.mediapager

import com.brivinor.media.pager.MediaPagerViewModel
import kotlinx.coroutines.delay

suspend fun MediaPagerViewModel.resetRemoveItemCoroutine() {
    delay(100L)
    _uiState.value = _uiState.value.copy(removeItem = -1)
}
