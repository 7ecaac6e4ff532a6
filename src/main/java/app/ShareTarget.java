/*
 * Holds an Intent together with a ResolveInfo as one immutable pair; neither field is checked for
 * null.
 */
package app;

import android.content.Intent;
import android.content.pm.ResolveInfo;

public final class ShareTarget {
    public final Intent intent;
    public final ResolveInfo resolveInfo;

    public ShareTarget(Intent intent, ResolveInfo resolveInfo) {
        this.intent = intent;
        this.resolveInfo = resolveInfo;
    }
}
