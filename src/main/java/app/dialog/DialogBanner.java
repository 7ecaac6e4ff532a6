/*
 * Groups banner text, an icon and a count into one object whose fields are assigned once in the
 * constructor.
 */
package app.dialog;

import android.graphics.drawable.Drawable;

public final class DialogBanner {

    public final CharSequence text;
    public final Drawable icon;
    public final int count;

    public DialogBanner(CharSequence text, Drawable icon, int count) {
        this.text = text;
        this.icon = icon;
        this.count = count;
    }
}
