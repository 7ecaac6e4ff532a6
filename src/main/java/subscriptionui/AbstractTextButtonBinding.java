/*
 * Base view binding for a layout with a label, a button and the LinearLayoutCompat row around
 * them, stored as final fields next to the root view.
 */
package subscriptionui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import databinding.BaseViewBinding;

public abstract class AbstractTextButtonBinding extends BaseViewBinding {
    public static final int NO_ID = 0;
    public final Button button;
    public final LinearLayoutCompat buttonRow;
    public final TextView label;

    public AbstractTextButtonBinding(View view, TextView label, Button button, LinearLayoutCompat buttonRow) {
        super(view);
        this.label = label;
        this.button = button;
        this.buttonRow = buttonRow;
    }
}
