package slideshow

import app.media3.VaultMediaItem

// State of the slideshow; index points into mediaItems.
data class SlideshowUiState(
  val items: List<Any>,
  val mediaItems: List<VaultMediaItem>,
  val index: Int,
  val isPlaying: Boolean,
  val config: SlideConfig,
)
