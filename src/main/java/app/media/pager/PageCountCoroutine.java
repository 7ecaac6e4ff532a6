/*
 * Pulls the pager back into range after controller.removeItem is set to 0 or more. n compares the
 * pager's h() value with the size of controller.media, where a null list counts as 0. Through
 * onPageSelected it sends SetCurrentPosition for the last index when h() has run past the end, or
 * SetCurrentPosition(-1) when the list is empty. Otherwise nothing is sent.
 */
package app.media.pager;

import Tc.w_2;
import androidx.compose.foundation.pager.H_2;
import androidx.compose.foundation.pager.b_2;
import app.mediapager.SetCurrentPosition;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.coroutines.Continuation;
import nb.A_2;
import rb.i_2;
import zb.k_2;
import zb.n_2;

public final class PageCountCoroutine extends i_2 implements n_2 {

    public final MediaPagerContentState controller;

    public final b_2 pagerState;

    public final k_2 onPageSelected;

    public PageCountCoroutine(MediaPagerContentState controller, b_2 pagerState, k_2 onPageSelected, Continuation completion) {
        super(2, completion);
        this.controller = controller;
        this.pagerState = pagerState;
        this.onPageSelected = onPageSelected;
    }

    @Override
    public final Continuation a(Object value, Continuation completion) {
        b_2 pagerState = this.pagerState;
        k_2 onPageSelected = this.onPageSelected;
        return new PageCountCoroutine(controller, pagerState, onPageSelected, completion);
    }

    @Override
    public final Object m(Object scope, Object completion) {
        PageCountCoroutine coroutine = (PageCountCoroutine) a((w_2) scope, (Continuation) completion);
        A_2 unit = A_2.a;
        coroutine.n(unit);
        return unit;
    }

    @Override
    public final Object n(Object result) {
        qb.a_2 suspended = qb.a_2.COROUTINE_SUSPENDED;
        C.c_2.w(result);
        MediaPagerContentState controller = this.controller;
        // A negative removeItem skips every check, so nothing is sent.
        if (controller.removeItem >= 0) {
            CopyOnWriteArrayList media = controller.media;
            int count = media != null ? media.size() : 0;
            k_2 onPageSelected = this.onPageSelected;
            H_2 pagerState = this.pagerState;
            // Keep the selected page inside the list after items were removed.
            if (count > 0 && pagerState.h() >= count) {
                // count is at least 1 here, so this is count - 1. With 3 items and an h() of 5,
                // SetCurrentPosition(2) is sent.
                int target = Math.max(0, count - 1);
                onPageSelected.invoke(new SetCurrentPosition(target));
            } else if (count == 0 && pagerState.h() >= 0) {
                onPageSelected.invoke(new SetCurrentPosition(-1));
            }
        }
        return A_2.a;
    }
}
