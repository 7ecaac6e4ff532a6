package subscriptionui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import databinding.BaseViewBinding;

/**
 * Base binding for a layout with a button, a divider and a title. All three are fixed at
 * construction.
 */
public abstract class AbstractFourViewBinding extends BaseViewBinding {
    public static final int NO_ID = 0;
    public final Button button;
    public final View divider;
    public final TextView titleText;

    public AbstractFourViewBinding(View view, Button button, View divider, TextView titleText) {
        super(view);
        this.button = button;
        this.divider = divider;
        this.titleText = titleText;
    }
}
