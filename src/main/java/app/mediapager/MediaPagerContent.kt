/*
 * Compose content for the pager fragment: kind 0 wraps the kind 1 content in AppTheme. Any other
 * kind collects the view model's UI state with lifecycle awareness and renders MediaPagerScreen.
 */
package app.mediapager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.mediapager.ui.MediaPagerScreen
import app.theme.AppTheme
import com.brivinor.media.pager.MediaPagerComposeFragment

class MediaPagerContent(val fragment: MediaPagerComposeFragment,
	val kind: Int,) {

	@Composable
	operator fun invoke() {
		when(kind) {
			0 -> AppTheme { MediaPagerContent(fragment, 1)() }
			else -> {
				val uiState by fragment.mediaViewModel.uiStateFlow.collectAsStateWithLifecycle()
				// Each callback and action is remembered with the fragment as key, so
				// recomposition reuses the same instances until the fragment changes.
				MediaPagerScreen(
					uiState,
					remember(fragment) { MediaPagerCallback(fragment, 3) },
					fragment.videoPlaybackManager,
					remember(fragment) { MediaPagerCallback(fragment, 4) },
					remember(fragment) { MediaPagerAction(fragment, 5) },
					remember(fragment) { MediaPagerAction(fragment, 0) },
					remember(fragment) { MediaPagerAction(fragment, 1) },
					remember(fragment) { MediaPagerAction(fragment, 2) },
					uiState.showHint,
					remember(fragment) { MediaPagerAction(fragment, 3) },
				)
			}
		}
	}
}
