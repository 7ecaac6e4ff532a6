/*
 * Binds the paywall fragment layout. The constructor maps eight slots: slots 0 and 1 are
 * LinearLayouts whose tags are cleared, slot 2 is the included features list binding, slots 3 to 6
 * are a scroll view, image and two texts kept only as locals, and slot 7 is the button passed up
 * to the base class. Dirty state is one long under this object's lock. Binding, invalidation and
 * pending checks all pass on to the features list binding.
 */
package subscriptionui;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import databinding.BaseViewBinding;
import layouts.IncludedLayouts;

public final class PaywallFragmentBinding extends AbstractButtonBinding {
    /**
     * Has eight slots. Only include group 1 is filled, with one include placed at slot 2.
     */
    public static final IncludedLayouts sIncludes = new IncludedLayouts(8);
    public static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set, then invalidateAll in the constructor sets it to 1.
     */
    public long dirtyFlags = -1L;
    public final AbstractFeaturesBinding rollearSubscriptionsFeatures;

    static {
        String[] layouts = {"view_subscription_features_list"};
        int[] indexes = {2};
        int[] layoutIds = {2131558612};
        ((String[][]) sIncludes.layouts)[1] = layouts;
        ((int[][]) sIncludes.indexes)[1] = indexes;
        ((int[][]) sIncludes.layoutIds)[1] = layoutIds;
        // These ids fill slots 3 to 7, after the root, the inner layout and the include.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362211, 3);
        sViewsWithIds.put(2131362305, 4);
        sViewsWithIds.put(2131362663, 5);
        sViewsWithIds.put(2131362664, 6);
        sViewsWithIds.put(2131362354, 7);
    }

    public PaywallFragmentBinding(View view) {
        // the views are mapped once, before the superclass constructor needs the button
        this(view, BaseViewBinding.mapBindings(view, 8, sIncludes, sViewsWithIds));
    }

    private PaywallFragmentBinding(View view, Object[] bindings) {
        // The button has to come out of the mapped array before the superclass constructor runs,
        // which is why the mapping is done in the delegating constructor.
        super(view, (Button) bindings[7]);
        ScrollView scrollView = (ScrollView) bindings[3];
        ImageView imageView = (ImageView) bindings[4];
        TextView firstText = (TextView) bindings[5];
        TextView secondText = (TextView) bindings[6];
        ((LinearLayout) bindings[0]).setTag(null);
        ((LinearLayout) bindings[1]).setTag(null);
        this.rollearSubscriptionsFeatures = (AbstractFeaturesBinding) bindings[2];
        // Linking the child lets it refer to this binding as its container. A null child is
        // skipped here but is called without a check in the methods below.
        if (this.rollearSubscriptionsFeatures != null) {
            this.rollearSubscriptionsFeatures.containingBinding = this;
        }
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // This binding has no views of its own to update. It clears its flag, and the included
            // features list then applies its own pending changes, which include the eight feature
            // types on its first pass.
            this.dirtyFlags = 0L;
        }
        this.rollearSubscriptionsFeatures.executePendingBindings();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // This binding's own flag is checked under the lock first. The included list is asked
            // only when the flag is clear.
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.rollearSubscriptionsFeatures.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        // The child is invalidated before the rebind is requested, so the coming pass also re-runs
        // the eight feature assignments.
        this.rollearSubscriptionsFeatures.invalidateAll();
        requestRebind();
    }
}
