/*
 * One-argument callbacks bound to the pager fragment, picked by kind; each casts its argument to
 * the type that kind expects. Kind 0 stores an immersive-mode flag in the UI state, 1 handles back
 * presses, 2 and 4 set the host toolbar's title and subtitle, and 3 forwards player commands to
 * the view model.
 */
package app.mediapager

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.storage2.StorageVolumeInfo
import com.brivinor.main.MainActivity
import com.brivinor.media.pager.MediaPagerComposeFragment

class MediaPagerCallback(val fragment: MediaPagerComposeFragment,
	val kind: Int,) : (Any?) -> Unit {

	override fun invoke(any: Any?) {
		when(kind) {
			0 -> {
				val uiState = fragment.mediaViewModel.uiState
				uiState.value = uiState.value.copy(isInImmersiveMode = any as Boolean)
			}
			1 -> {
				val callback = any as OnBackPressedCallback
				val uiState = fragment.mediaViewModel.uiState
					.value
				val inSlideshow = uiState.isInSlideshowMode
				val inImmersiveMode = uiState.isInImmersiveMode
				// Back handling tries the most specific state first: slideshow sends mute, video
				// in immersive mode sends close, and immersive mode alone toggles the controls.
				if (inSlideshow) {
					fragment.mediaViewModel.onEvent(
						SimpleCommand.mute,
						activity = fragment.requireActivity() as AppCompatActivity,
						fragment = fragment,
					)
				} else if(uiState.isPlayingVideo &&
					inImmersiveMode) { fragment.mediaViewModel.onEvent(SimpleCommand.close,
						activity = fragment.requireActivity() as AppCompatActivity,
						fragment = fragment,
					) } else if (inImmersiveMode) {
					fragment.mediaViewModel.toggleControls()
				} else {
					// Disabling this callback before calling onBackPressed lets the press reach
					// the next handler instead of coming back here.
					callback.isEnabled = false
					fragment.requireActivity().onBackPressed()
				}
			}
			// Title bar for this fragment
			2 -> {
				val info = any as StorageVolumeInfo?
				if (info != null && fragment.activity != null) {
					val host = fragment.activity as MainActivity
					host.toolbarViewModel.setTitle(
						info.getLabel()
					)
				}
			}
			// Command handler for the player
			3 -> {
				fragment.mediaViewModel.onEvent(
					event = any as PlayerCommand,
					activity = fragment.requireActivity() as AppCompatActivity,
					fragment = fragment,
				)
			}
			else -> {
				val subtitle = any as String?
				if (fragment.activity != null) {
					val host = fragment.activity as MainActivity
					host.toolbarViewModel.subtitle = subtitle
				}
			}
		}
	}
}
