package app.mediapager;

import android.os.Bundle;

import androidx.navigation.NavArgs;
import com.brivinor.media.pager.MediaPagerComposeFragmentArgs$Companion;

/**
 * Navigation arguments for the Media Pager Compose fragment.
 *
 * @property position The position of the media item to be initially displayed.
 */
public final class MediaPagerComposeFragmentArgs implements NavArgs {
    /**
     * This instance is built once when the class loads, and fromBundle hands every Bundle to it.
     */
    public static final MediaPagerComposeFragmentArgs$Companion companion = new MediaPagerComposeFragmentArgs$Companion(null);
    public final int position;

    public MediaPagerComposeFragmentArgs(int position) {
        this.position = position;
    }

    /**
     * Deserializes a MediaPagerComposeFragmentArgs instance from a Bundle.
     */
    public static final MediaPagerComposeFragmentArgs fromBundle(Bundle bundle) {
        return companion.fromBundle(bundle);
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MediaPagerComposeFragmentArgs)) return false;
        return this.position == ((MediaPagerComposeFragmentArgs) obj).position;
    }

    public final int hashCode() {
        return Integer.hashCode(this.position);
    }

    public final String toString() {
        // The printed label is ARGPOSITION, not the field name, so anything that matches this text
        // must use that label.
        return androidx.camera.camera2.internal.x_2.e(this.position, "MediaPagerComposeFragmentArgs(ARGPOSITION=", ")");
    }
}
