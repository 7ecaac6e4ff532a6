package androidx.databinding;

import android.view.View;

import com.brivinor.lightspeed.R;

import databinding.ActivityLoginBinding;
import databinding.BaseViewBinding;

/**
 * The app's layouts that data binding binds, and the binding of each.
 */
public class DataBinderMapperImpl {
    public BaseViewBinding getDataBinder(View view, int layoutId) {
        if (layoutId == R.layout.activity_login) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (!"layout/activity_login_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
            }
            return new ActivityLoginBinding(view);
        }
        return null;
    }
}
