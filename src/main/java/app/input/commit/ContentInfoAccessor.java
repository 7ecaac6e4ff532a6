/*
 * Abstracts committed content: its content and link URIs, its MIME description, the permission
 * request, and the underlying platform object through unwrap.
 */
package app.input.commit;

import android.content.ClipDescription;
import android.net.Uri;

public interface ContentInfoAccessor {
    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    void requestPermission();

    Object unwrap();
}
