/*
 * Adapts the platform InputContentInfo to ContentInfoAccessor by passing each getter and
 * requestPermission straight to the wrapped instance.
 */
package app.input.commit;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements ContentInfoAccessor {
    public final InputContentInfo inputContentInfo;

    /**
     * Casts its argument, so anything other than an InputContentInfo throws ClassCastException.
     */
    public InputContentInfoWrapper(Object obj) {
        this.inputContentInfo = (InputContentInfo) obj;
    }

    @Override
    public final Uri getContentUri() {
        return this.inputContentInfo.getContentUri();
    }

    @Override
    public final ClipDescription getDescription() {
        return this.inputContentInfo.getDescription();
    }

    @Override
    public final Uri getLinkUri() {
        return this.inputContentInfo.getLinkUri();
    }

    @Override
    public final void requestPermission() {
        this.inputContentInfo.requestPermission();
    }

    /**
     * Returns the wrapped platform object itself, so callers can hand it back to platform APIs.
     */
    @Override
    public final Object unwrap() {
        return this.inputContentInfo;
    }

    /**
     * Builds a new InputContentInfo from a content URI, its description and a link URI.
     */
    public InputContentInfoWrapper(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.inputContentInfo = new InputContentInfo(uri, clipDescription, uri2);
    }
}
