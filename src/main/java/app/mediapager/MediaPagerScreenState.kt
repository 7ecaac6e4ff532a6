package app.mediapager

import app.media3.ItemQuery
import app.media3.VaultMediaItem

/** Snapshot of everything the pager UI renders. */
data class MediaPagerScreenState(
    /** Full list of items. */
    val mediaList: ItemQuery? = null,
    /** Position the pager centers on. */
    val currentPosition: Int = 0,
    val bucketId: Int = 0,
    val isImage: Boolean = true,
    val isInImmersiveMode: Boolean = false,
    val isInSlideshowMode: Boolean = false,
    val isRotating: Boolean = false,
    val isPlayingVideo: Boolean = false,
    val userInputEnabled: Boolean = true,
    val nextSlideshowPosition: Int = -1,
    val lastViewedSlideshowPosition: Int = -1,
    val rotateToFitScreen: Boolean = false,
    val removeItem: Int = -1, // Item to be removed, else -1
    val hideState: HideState = HideState(),
    val videoPlayerState: VideoPlayerState = VideoPlayerState(1.0f, true),
    /** Bumped after each rotation. */
    val rotationVersion: Long = 0L,
    /** The items as last published by the view model, a copy of mediaList's contents. */
    val items: List<VaultMediaItem>? = null,
    val isMediaReady: Boolean = false,
    val activeCollectionId: Int = 0,
    val showBottomBar: Boolean = false,
    val enterFullscreen: Boolean = false,
    val fitToScreen: Boolean = false,
    /** The position the bottom bar is brought back to after a slideshow, else -1. */
    val updateBottomAdapter: Int = -1,
) {

    /**
     * Null when the list is null or empty or currentPosition is out of range; getOrNull never
     * throws here.
     */
    val currentItem: VaultMediaItem?
        get() = (items ?: mediaList)?.takeIf { it.isNotEmpty() }?.getOrNull(currentPosition)
}
