/*
 * Actions bound to the pager fragment, picked by kind, that drive the view model's slideshow and
 * position. Kinds 0 to 2 act only in slideshow mode: 0 advances with video playback off and syncs
 * the position, and 1 and 2 turn video playback on or off. Each of them then calls
 * onSlideshowStateChanged.
 */
package app.mediapager

import com.brivinor.media.pager.MediaPagerComposeFragment

class MediaPagerAction(val fragment: MediaPagerComposeFragment,
	val kind: Int,) : () -> Unit {

	override fun invoke() {
		when(kind) {
			0 -> {
				val viewModel = fragment.mediaViewModel
				val controller =
					viewModel.slideshowController
				val uiState = viewModel.uiStateFlow
					.value
				if (uiState.isInSlideshowMode) {
					controller
						.playVideosInSlideShow = false
					// Advancing runs before the index is read, so the position follows the new
					// slide.
					controller.advance()
					val idx = controller.uiState
						.value
						.index
					if (idx >= 0) {
						viewModel.setCurrentPosition(
							pos = idx
						)
					}
					viewModel
						.onSlideshowStateChanged()
				}
			}
			1 -> {
				val viewModel = fragment.mediaViewModel
				val uiState = viewModel.uiStateFlow
					.value
				if (uiState.isInSlideshowMode) {
					viewModel.slideshowController
						.playVideosInSlideShow = true
					System.currentTimeMillis()
					viewModel
						.onSlideshowStateChanged()
				}
			}
			2 -> {
				val viewModel = fragment.mediaViewModel
				val uiState = viewModel.uiStateFlow
					.value
				if (uiState.isInSlideshowMode) {
					viewModel.slideshowController
						.playVideosInSlideShow = false
					viewModel
						.onSlideshowStateChanged()
				}
			}
			3 -> {
				fragment.settings.touchLastOpen()
			}
			4 -> {
				val viewModel = fragment.mediaViewModel
				// Re-applies the current position when it is non-negative.
				val idx = viewModel.getCurrentPosition()
				if (idx >= 0) {
					viewModel.setCurrentPosition(
						pos = idx
					)
				}
			}
			else -> {
				// Any other kind copies a non-negative slideshow index into the current position,
				// but only when the two differ.
				val viewModel = fragment.mediaViewModel
				val uiState = viewModel.uiStateFlow
				val inSlideshow = uiState.value.isInSlideshowMode
				if (inSlideshow && uiState.value.isInSlideshowMode) {
					val idx =
						viewModel.slideshowController
							.uiState.value
							.index
					if (idx >= 0 && idx != viewModel.getCurrentPosition()
					) {
						viewModel.setCurrentPosition(
							pos = idx
						)
					}
				}
			}
		}
	}
}
