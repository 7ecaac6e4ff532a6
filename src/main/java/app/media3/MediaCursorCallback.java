/*
 * Receives a finished Loader's cursor and passes it, with the URI given at construction, to
 * MediaManager.cache.onCursorLoaded. The type field picks a switch branch, but type 0, type 1 and
 * any other value forward the cursor in the same way.
 */
package app.media3;

import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.Loader;

public final class MediaCursorCallback implements Loader.OnLoadCompleteListener<Cursor> {
    public final int type;
    public final Uri uri;

    public MediaCursorCallback(Uri uri, int type) {
        this.type = type;
        this.uri = uri;
    }

    @Override
    public final void onLoadComplete(Loader<Cursor> loader, Cursor obj) {
        switch (type) {
            case 0:
                Cursor cursor = (Cursor) obj;
                // A null cursor is dropped without notifying the cache.
                if (cursor != null) {
                    MediaManager.cache.onCursorLoaded(cursor, uri);
                    return;
                }
                return;
            case 1:
                Cursor cursor2 = (Cursor) obj;
                if (cursor2 != null) {
                    MediaManager.cache.onCursorLoaded(cursor2, uri);
                    return;
                }
                return;
            default:
                Cursor cursor3 = (Cursor) obj;
                if (cursor3 != null) {
                    MediaManager.cache.onCursorLoaded(cursor3, uri);
                    return;
                }
                return;
        }
    }
}
