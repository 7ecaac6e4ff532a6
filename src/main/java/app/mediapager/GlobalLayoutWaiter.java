package app.mediapager;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Utility class to execute a callback exactly once when the view tree has completed layout.
 */
public final class GlobalLayoutWaiter implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final MediaPagerCallback callback;

    public GlobalLayoutWaiter(View view, MediaPagerCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onGlobalLayout() {
        // Remove listener immediately to ensure it is only called once.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // This always passes true. The listener is removed first, so a layout pass started by the
        // callback cannot call this again.
        this.callback.invoke(Boolean.TRUE);
    }
}
