package databinding;

import android.view.View;
import android.widget.Button;

import com.brivinor.lightspeed.R;

import subscriptionui.AbstractButtonBinding;

/**
 * The binding of layout/activity_login, the manage subscription screen: its button.
 */
public final class ActivityLoginBinding extends AbstractButtonBinding {
    public ActivityLoginBinding(View root) {
        super(root, (Button) root.findViewById(R.id.button));
        root.setTag(null);
    }

    @Override
    public void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }
}
