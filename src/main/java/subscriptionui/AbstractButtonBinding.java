/*
 * Base view binding for a layout whose only bound view is a single Button, held next to the root
 * view.
 */
package subscriptionui;

import android.view.View;
import android.widget.Button;

import databinding.BaseViewBinding;

public abstract class AbstractButtonBinding extends BaseViewBinding {
    public static final int NO_ID = 0;
    public final Button button;

    public AbstractButtonBinding(View view, Button button) {
        super(view);
        this.button = button;
    }
}
