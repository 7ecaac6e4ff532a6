/*
 * Supplies the content for one pager page. It looks up the item at the page index in state.media
 * and, when one exists, renders MediaPage.Content with the remembered page action and the player,
 * callbacks and flags given to the constructor. Only state.media is read from state; the rotation,
 * video and hide flags come from the constructor arguments. A null list or an out-of-range index
 * makes getOrNull return null, and then nothing is rendered. The cast of composer to u_2 throws
 * ClassCastException for any other implementation.
 */
package app.media.pager

import androidx.compose.animation.core.T_2
import androidx.compose.foundation.pager.w_2
import androidx.compose.runtime.o_2
import androidx.compose.runtime.u_2
import app.mediapager.SetCurrentPosition
import app.mediapager.VideoPlayerState
import app.player.PlayerController
import app.shared.MediaPage

internal class PagerContent(
    private val state: MediaPagerContentState,
    private val onPageAction: (SetCurrentPosition) -> Unit,
    private val mediaPlayer: PlayerController?,
    private val callbacks: VideoPlayerState,
    private val onRotate: () -> Unit,
    private val isRotating: Boolean,
    private val isPlayingVideo: Boolean,
    private val hideState: Boolean,
    private val onPlay: () -> Unit,
    private val onPause: () -> Unit,
    private val onHide: () -> Unit
) : (w_2, Int, o_2, Int) -> Unit {
    override fun invoke(pagerScope: w_2, page: Int, composer: o_2, changed: Int) {
        val media = state.media?.getOrNull(page)
        val composerImpl = composer as u_2
        if (media != null) {
            composerImpl.W(-1875463428)
            val actionChanged = composerImpl.f(onPageAction)
            var rememberedAction = composerImpl.L()
            // Remembered wrapper around onPageAction, recreated when the callback changes
            if (actionChanged || rememberedAction === o_2.a.getEmpty()) {
                rememberedAction = T_2(onPageAction, 6)
                composerImpl.g0(rememberedAction)
            }
            @Suppress("UNCHECKED_CAST")
            MediaPage.Content(
                media, rememberedAction as (SetCurrentPosition) -> Unit, mediaPlayer, callbacks, onRotate,
                isRotating, isPlayingVideo, hideState, onPlay, onPause, onHide, composerImpl, 0
            )
            composerImpl.p(false)
        } else {
            // The empty branch still makes the W and p(false) calls, using its own key, so its
            // call pattern matches the branch above.
            composerImpl.W(-1880593308)
            composerImpl.p(false)
        }
    }
}
