package app.mediapager;

import android.os.Bundle;

import androidx.navigation.NavArgs;
import com.brivinor.media.pager.MediaPagerGalleryComposeFragmentArgs$Companion;

/**
 * Navigation arguments for the Media Pager Gallery Compose fragment.
 *
 * @property position The position of the media item to be initially displayed.
 */
public final class MediaPagerGalleryComposeFragmentArgs implements NavArgs {
    /**
     * One shared instance is created at class load, and all Bundle parsing goes through it.
     */
    public static final MediaPagerGalleryComposeFragmentArgs$Companion companion = new MediaPagerGalleryComposeFragmentArgs$Companion(null);
    public final int position;

    public MediaPagerGalleryComposeFragmentArgs(int position) {
        this.position = position;
    }

    /**
     * Reconstructs the args object from a Bundle passed during navigation.
     */
    public static final MediaPagerGalleryComposeFragmentArgs fromBundle(Bundle bundle) {
        return companion.fromBundle(bundle);
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MediaPagerGalleryComposeFragmentArgs)) return false;
        // Two args are equal whenever their positions match.
        return this.position == ((MediaPagerGalleryComposeFragmentArgs) obj).position;
    }

    public final int hashCode() {
        return Integer.hashCode(this.position);
    }

    public final String toString() {
        // The two literals form a compile-time constant and are joined into ARGPOSITION=. The
        // label differs from the field name position.
        return androidx.camera.camera2.internal.x_2.e(this.position, "MediaPagerGalleryComposeFragmentArgs(ARG" + "POSITION=", ")");
    }
}
