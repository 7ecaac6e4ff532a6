/*
 * Acts only when state.currentPosition is a valid index into the media list and differs from
 * pagerState.h(). It calls H_2.t when h() is 0 and the target is above 0, and H_2.b otherwise. A
 * null list counts as size 0, so nothing happens.
 */
package app.media.pager

import Tc.w_2
import androidx.compose.foundation.pager.H_2
import androidx.compose.foundation.pager.b_2

internal class ScrollToCurrentPageCoroutine(
    private val state: MediaPagerContentState,
    private val pagerState: b_2
) : suspend (w_2) -> Unit {
    override suspend fun invoke(scope: w_2) {
        val size = if (state.media != null) state.media.size else 0
        val currentPosition = state.currentPosition
        if (currentPosition >= 0 && currentPosition < size &&
            currentPosition != pagerState.h()
        ) {
            if (pagerState.h() == 0 && currentPosition > 0) {
                H_2.t(
                    pagerState, currentPosition
                )
            } else {
                H_2.b(
                    pagerState, currentPosition
                )
            }
        }
    }
}
