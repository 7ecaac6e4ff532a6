/*
 * Keeps the pager in line with the media list size. With a null or empty list it reports position
 * -1 through onScroll whenever pagerState.h() is not negative. With items, an h() at or past the
 * end is reported as size - 1; for example, size 3 and h() 5 gives 2.
 */
package app.media.pager

import Tc.w_2
import androidx.compose.foundation.pager.H_2
import androidx.compose.foundation.pager.b_2
import app.mediapager.SetCurrentPosition

internal class ScrollToPageCoroutine(
    private val state: MediaPagerContentState,
    private val pagerState: b_2,
    private val onScroll: (SetCurrentPosition) -> Unit
) : suspend (w_2) -> Unit {
    override suspend fun invoke(scope: w_2) {
        val size = if (state.media != null) state.media.size else 0
        val currentPosition = state.currentPosition
        if (size > 0) {
            val i = pagerState.h()
            if (i >= size) {
                onScroll(
                    SetCurrentPosition(
                        Math.max(0, size - 1)
                    )
                )
            }
            // h() is read again after the possible onScroll; H_2.t runs only when h() is 0 and
            // currentPosition is a valid positive index, e.g. size 5, h() 0, position 3.
            if (currentPosition >= 0 && currentPosition < size &&
                pagerState.h() == 0 && currentPosition > 0
            ) {
                H_2.t(
                    pagerState, currentPosition
                )
            }
        } else if (pagerState.h() >= 0) {
            onScroll(
                SetCurrentPosition(
                    -1
                )
            )
        }
    }
}
