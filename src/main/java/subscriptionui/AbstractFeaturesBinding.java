/*
 * Base view binding for the features list layout, holding nothing beyond the root view.
 */
package subscriptionui;

import android.view.View;

import databinding.BaseViewBinding;

public abstract class AbstractFeaturesBinding extends BaseViewBinding {
    public AbstractFeaturesBinding(View view) {
        super(view);
    }
}
