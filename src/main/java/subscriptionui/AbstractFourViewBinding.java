/*
 * Base view binding holding a button, a divider view and a title TextView for the welcome screen
 * layout. Its static inflate builds the layout, maps its views into eight slots using
 * PaywallDetailsBinding's id table, and returns a PaywallDetailsBinding already marked for a first
 * bind.
 */
package subscriptionui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivinor.lightspeed.R;

import databinding.BaseViewBinding;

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

    /**
     * Inflates fragment_experiment_welcome and binds its views (slots of PaywallDetailsBinding's
     * ids: 2 the divider, 6 the button, 7 the footer text).
     */
    public static AbstractFourViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the new root itself. Adding it by hand keeps
        // that reference, and parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_experiment_welcome, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Eight slots are needed because the id table fills slots 1 to 7.
        Object[] views = mapBindings(root, 8, null, PaywallDetailsBinding.sViewsWithIds);
        PaywallDetailsBinding binding = new PaywallDetailsBinding(root, (Button) views[6], (View) views[2], (TextView) views[7]);
        // Marks the new binding dirty and asks for a rebind, so the first bind runs on the next
        // pending-bindings pass.
        binding.invalidateAll();
        return binding;
    }
}
