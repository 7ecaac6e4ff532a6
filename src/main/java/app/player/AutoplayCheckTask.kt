/*
 * Waits 100 ms and then opens the video through player.openVideo, but only when autoplay is on,
 * the caller is active, the playing flag is not set and the video is not marked closed; after that
 * it updates isClosedVideoState.
 */
package app.player

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import lifecycle.LifecycleHandle
import app.media3.VaultMediaItem

internal suspend fun autoplayCheckTask(
    isAutoplay: Boolean,
    isActive: Boolean,
    isPlayingState: MutableState<Boolean>,
    isClosedVideoState: MutableState<Boolean>,
    player: LoginMode?,
    anAllMediaRepository: VaultMediaItem,
    context: Context,
    onPlayingChanged: ((Boolean) -> Unit)?,
    onExit: () -> Unit,
    lifecycle: LifecycleHandle,
    volumeMute: MutableState<Boolean?>,
    videoVolume: MutableState<Float?>,
) {
    // If any one of these conditions fails, the function returns before the delay and nothing is
    // opened.
    if (!isAutoplay || !isActive || isPlayingState.getFlagValue() || isClosedVideoState.value) return
    delay(100L)
    player.openVideo(
        anAllMediaRepository,
        context,
        onPlayingChanged,
        onExit,
        isPlayingState,
        lifecycle,
        volumeMute,
        videoVolume
    )
    isClosedVideoState.setVisibleState(true)
}
