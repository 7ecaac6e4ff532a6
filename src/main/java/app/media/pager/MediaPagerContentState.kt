package app.media.pager

import app.media3.VaultMediaItem
import app.mediapager.HideState
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The pager code expects currentPosition within media's indices, with -1 marking an empty list.
 */
data class MediaPagerContentState(
    val media: CopyOnWriteArrayList<VaultMediaItem>?,
    val currentPosition: Int,
    /**
     * If true then the current page is being rotated.
     */
    val isRotating: Boolean,

    //If true then we are currently playing a video from the current page
    val isPlayingVideo: Boolean,

    val rotationVersion: Long,

    val hideState: HideState,

    val removeItem: Int
)
