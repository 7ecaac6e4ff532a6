/*
 * Binds a features list layout made of eight included copies of one feature layout. Each copy gets
 * a fixed feature type. The constructor maps nine slots: slot 0 is the root LinearLayout and slots
 * 1 to 8 are the child FeatureBindings. It links each child back to this binding and marks
 * everything dirty. Dirty state is one long guarded by this object's lock. executeBindings clears
 * it, assigns the eight features when bit 1 was set, and then always flushes each child.
 * invalidateAll and hasPendingBindings spread to all eight children in the same order.
 */
package subscriptionui;

import android.view.View;
import android.widget.LinearLayout;

import databinding.BaseViewBinding;
import layouts.IncludedLayouts;
import subscription.FeatureType;

public final class FeatureListBinding extends AbstractFeaturesBinding {
    /**
     * Has nine slots, the root plus eight includes. Only include group 0 is filled, in the static
     * block below.
     */
    public static final IncludedLayouts sIncludes = new IncludedLayouts(9);
    /**
     * Starts with every bit set so the object reads as dirty before the constructor runs.
     * invalidateAll then sets it to exactly 1.
     */
    public long dirtyFlags = -1L;
    public final FeatureBinding feature1;
    public final FeatureBinding feature2;
    public final FeatureBinding feature3;
    public final FeatureBinding feature4;
    public final FeatureBinding feature5;
    public final FeatureBinding feature6;
    public final FeatureBinding feature7;
    public final FeatureBinding feature8;

    static {
        // All eight include entries use the same layout name and the same layout id. They are told
        // apart only by their slot index, 1 to 8.
        String[] layouts = {"view_subscription_feature", "view_subscription_feature", "view_subscription_feature",
                "view_subscription_feature", "view_subscription_feature", "view_subscription_feature",
                "view_subscription_feature", "view_subscription_feature"};
        ((String[][]) sIncludes.layouts)[0] = layouts;
        ((int[][]) sIncludes.indexes)[0] = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
        ((int[][]) sIncludes.layoutIds)[0] = new int[]{2131558611, 2131558611, 2131558611, 2131558611, 2131558611, 2131558611,
                2131558611, 2131558611};
    }

    public FeatureListBinding(View view) {
        // the views are mapped before the superclass constructor runs
        this(view, BaseViewBinding.mapBindings(view, 9, sIncludes, null));
    }

    private FeatureListBinding(View view, Object[] bindings) {
        super(view);
        this.feature1 = (FeatureBinding) bindings[1];
        // A child whose include was not found stays null. It is skipped here, but executeBindings,
        // hasPendingBindings and invalidateAll call every child without a null check.
        if (this.feature1 != null) {
            this.feature1.containingBinding = this;
        }
        ((LinearLayout) bindings[0]).setTag(null);
        this.feature2 = (FeatureBinding) bindings[2];
        if (this.feature2 != null) {
            this.feature2.containingBinding = this;
        }
        this.feature3 = (FeatureBinding) bindings[3];
        if (this.feature3 != null) {
            this.feature3.containingBinding = this;
        }
        this.feature4 = (FeatureBinding) bindings[4];
        if (this.feature4 != null) {
            this.feature4.containingBinding = this;
        }
        this.feature5 = (FeatureBinding) bindings[5];
        if (this.feature5 != null) {
            this.feature5.containingBinding = this;
        }
        this.feature6 = (FeatureBinding) bindings[6];
        if (this.feature6 != null) {
            this.feature6.containingBinding = this;
        }
        this.feature7 = (FeatureBinding) bindings[7];
        if (this.feature7 != null) {
            this.feature7.containingBinding = this;
        }
        this.feature8 = (FeatureBinding) bindings[8];
        if (this.feature8 != null) {
            this.feature8.containingBinding = this;
        }
        setRootTag(view);
        // Runs last, after every child field is set, because it calls invalidateAll on all eight
        // children.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long flags;
        // The flags are read and cleared under the lock, so a concurrent invalidateAll either
        // lands before the read or leaves a nonzero value for the next pass.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Bit 1 is the only flag checked. After invalidateAll, feature1 gets Disguises and so on
        // in order, up to feature8 with NewFeatures. A later pass with the flags at 0 skips these
        // setters.
        if ((flags & 1L) != 0L) {
            this.feature1.setFeature(FeatureType.Disguises);
            this.feature2.setFeature(FeatureType.BiometricLogin);
            this.feature3.setFeature(FeatureType.Mugshot);
            this.feature4.setFeature(FeatureType.Trash);
            this.feature5.setFeature(FeatureType.UnlimitedVaults);
            this.feature6.setFeature(FeatureType.NoAds);
            this.feature7.setFeature(FeatureType.ContinuedDevelopment);
            this.feature8.setFeature(FeatureType.NewFeatures);
        }
        // Children are flushed even when this binding had no dirty bits, so changes pending in a
        // child alone are still applied.
        this.feature1.executePendingBindings();
        this.feature2.executePendingBindings();
        this.feature3.executePendingBindings();
        this.feature4.executePendingBindings();
        this.feature5.executePendingBindings();
        this.feature6.executePendingBindings();
        this.feature7.executePendingBindings();
        this.feature8.executePendingBindings();
    }

    @Override
    public final boolean hasPendingBindings() {
        // This binding's own flag is checked under the lock first. The children are then asked in
        // order, and the first true answer ends the search.
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.feature1.hasPendingBindings()) {
            return true;
        }
        if (this.feature2.hasPendingBindings()) {
            return true;
        }
        if (this.feature3.hasPendingBindings()) {
            return true;
        }
        if (this.feature4.hasPendingBindings()) {
            return true;
        }
        if (this.feature5.hasPendingBindings()) {
            return true;
        }
        if (this.feature6.hasPendingBindings()) {
            return true;
        }
        if (this.feature7.hasPendingBindings()) {
            return true;
        }
        if (this.feature8.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Sets the flags to exactly 1, the bit executeBindings tests, replacing any other
            // bits.
            this.dirtyFlags = 1L;
        }
        this.feature1.invalidateAll();
        this.feature2.invalidateAll();
        this.feature3.invalidateAll();
        this.feature4.invalidateAll();
        this.feature5.invalidateAll();
        this.feature6.invalidateAll();
        this.feature7.invalidateAll();
        this.feature8.invalidateAll();
        // The rebind is requested only after all eight children are marked dirty, so the pass that
        // follows sees them all.
        requestRebind();
    }
}
