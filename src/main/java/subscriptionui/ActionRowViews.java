/*
 * A plain holder for a LinearLayout and the Button and TextView inside it. It does not extend the
 * binding base class and tracks no dirty state.
 */
package subscriptionui;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ActionRowViews {
    public final Button button;
    public final LinearLayout layout;
    public final TextView label;

    public ActionRowViews(LinearLayout layout, Button button, TextView label) {
        this.layout = layout;
        this.button = button;
        this.label = label;
    }
}
