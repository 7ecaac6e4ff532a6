/*
 * Base view binding for a layout with a title, a subtitle, a button and a LinearLayoutCompat row,
 * all kept as final fields next to the root view.
 */
package subscriptionui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import databinding.BaseViewBinding;

public abstract class AbstractLabelBinding extends BaseViewBinding {
    public static final int NO_ID = 0;
    public final Button button;
    public final LinearLayoutCompat buttonRow;
    public final TextView subtitle;
    public final TextView title;

    /**
     * The argument order is title, button, subtitle, buttonRow, which differs from the field
     * order. Check it when calling.
     */
    public AbstractLabelBinding(View view, TextView title, Button button, TextView subtitle, LinearLayoutCompat buttonRow) {
        super(view);
        this.title = title;
        this.button = button;
        this.subtitle = subtitle;
        this.buttonRow = buttonRow;
    }
}
