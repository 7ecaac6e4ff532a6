package app.mediapager;

import android.view.View;

/**
 * Listener that reports to the callback when the system UI leaves fullscreen mode.
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final MediaPagerCallback callback;

    public SystemUiVisibilityListener(MediaPagerCallback callback) {
        this.callback = callback;
    }

    public final void onSystemUiVisibilityChange(int visibility) {
        // Flag 4 (fullscreen) cleared: the status bar is visible again.
        if ((visibility & 4) == 0) {
            // Only false is ever reported. Changes that keep the fullscreen bit set produce no
            // call.
            this.callback.invoke(Boolean.FALSE);
        }
    }
}
