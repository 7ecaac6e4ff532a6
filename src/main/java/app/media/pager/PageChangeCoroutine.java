/*
 * Reports a page change when the pager's h() value is a valid, new position. n bounds that value
 * by the size of controller.media and compares it with controller.currentPosition. It sends
 * SetCurrentPosition through onPageSelected only when both checks pass.
 */
package app.media.pager;

import Tc.w_2;
import androidx.compose.foundation.pager.b_2;
import app.mediapager.SetCurrentPosition;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.coroutines.Continuation;
import nb.A_2;
import rb.i_2;
import zb.k_2;
import zb.n_2;

public final class PageChangeCoroutine extends i_2 implements n_2 {

    public final MediaPagerContentState controller;

    public final b_2 pagerState;

    public final k_2 onPageSelected;

    public PageChangeCoroutine(MediaPagerContentState controller, b_2 pagerState, k_2 onPageSelected, Continuation completion) {
        super(2, completion);
        this.controller = controller;
        this.pagerState = pagerState;
        this.onPageSelected = onPageSelected;
    }

    @Override
    public final Continuation a(Object value, Continuation completion) {
        b_2 pagerState = this.pagerState;
        k_2 onPageSelected = this.onPageSelected;
        return new PageChangeCoroutine(controller, pagerState, onPageSelected, completion);
    }

    @Override
    public final Object m(Object scope, Object completion) {
        PageChangeCoroutine coroutine = (PageChangeCoroutine) a((w_2) scope, (Continuation) completion);
        A_2 unit = A_2.a;
        coroutine.n(unit);
        return unit;
    }

    @Override
    public final Object n(Object result) {
        qb.a_2 suspended = qb.a_2.COROUTINE_SUSPENDED;
        C.c_2.w(result);
        MediaPagerContentState controller = this.controller;
        CopyOnWriteArrayList media = controller.media;
        // A null media list counts as empty, so no page is sent until the list exists.
        int count = media != null ? media.size() : 0;
        int newPage = pagerState.h();
        // With 5 items and currentPosition 2, an h() of 3 sends SetCurrentPosition(3). An h() of 2
        // repeats the position, and an h() of 5 or -1 is out of range, so neither sends anything.
        if (newPage >= 0 && newPage < count && newPage != controller.currentPosition) {
            SetCurrentPosition command = new SetCurrentPosition(newPage);
            onPageSelected.invoke(command);
        }
        return A_2.a;
    }
}
