package app.mediapager

import app.media3.VaultMediaItem
import java.util.concurrent.CopyOnWriteArrayList

/** Snapshot of everything the pager UI renders. */
internal data class MediaPagerScreenState(
    /** Full list of items. */
    val mediaList: CopyOnWriteArrayList<VaultMediaItem>?,
    /** Position the pager centers on. */
    val currentPosition: Int,
    val bucketId: Int,
    val isImage: Boolean,
    val isInImmersiveMode: Boolean,
    val isInSlideshowMode: Boolean,
    val isRotating: Boolean,
    val isPlayingVideo: Boolean,
    val userInputEnabled: Boolean,
    val nextSlideshowPosition: Int,
    val lastViewedSlideshowPosition: Int,
    val rotateToFitScreen: Boolean,
    val removeItem: Int, // Item to be removed, else -1
    val hideState: HideState,
    val videoPlayerState: VideoPlayerState,
    /** Bumped after each rotation. */
    val rotationVersion: Long,
) {

    /**
     * Null when the list is null or empty or currentPosition is out of range; getOrNull never
     * throws here.
     */
    val currentItem: VaultMediaItem?
        get() = mediaList?.takeIf { it.isNotEmpty() }?.getOrNull(currentPosition)
}
