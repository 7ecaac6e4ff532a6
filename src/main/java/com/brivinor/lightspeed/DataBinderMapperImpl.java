/*
 * Maps layout resource ids to data binding objects for six subscription and offer layouts. The
 * static table turns a resource id into a case number from 1 to 6, and b switches on that number,
 * checks that the view's tag names the expected layout and builds the matching binding class. a
 * lists the library's base adapters mapper as a dependency, and c, for arrays of root views,
 * checks the tag and returns null.
 */
package com.brivinor.lightspeed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import subscriptionui.FeatureListBinding;
import subscriptionui.LabelBinding;
import subscriptionui.PaywallDetailsBinding;
import subscriptionui.PaywallFragmentBinding;
import databinding.SubscriptionFeatureBinding;
import subscriptionui.TextButtonRowBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends X1.a_2 {
    /**
     * Keys are layout resource ids and values the case numbers used in b; an id absent from the
     * table reads as 0 from SparseIntArray.get, which b and c treat as not handled.
     */
    public static final SparseIntArray layoutIds;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray(6);
        layoutIds = sparseIntArray;
        sparseIntArray.put(2131558479, 1);
        sparseIntArray.put(2131558482, 2);
        sparseIntArray.put(2131558610, 3);
        sparseIntArray.put(2131558611, 4);
        sparseIntArray.put(2131558612, 5);
        sparseIntArray.put(2131558613, 6);
    }

    @Override
    public final List a() {
        List arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public final X1.d_2 b(View view, int layoutId) {
        Object[] boundViews;
        // For example, id 2131558482 gives 2 and leads to the manage subscription case, while an
        // unknown id gives 0 and returns null before the view is inspected.
        int layoutType = layoutIds.get(layoutId);
        if (layoutType <= 0) {
            return null;
        }
        // A null tag throws before the switch, so even a known layout inflated without a tag fails
        // here.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (layoutType) {
            case 1:
                // Each case compares the tag with the layout's expected name and throws
                // IllegalArgumentException naming the received tag on a mismatch.
                if (!"layout/fragment_experiment_welcome_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for fragment_experiment_welcome is invalid. Received: " + tag);
                }
                Object ids = PaywallDetailsBinding.viewIds;
                // The count passed, 8, is one more than the highest index read below, 7; cases 3
                // and 6 follow the same pattern with 3 and 4.
                boundViews = X1.d_2.L(view, 8, null, PaywallDetailsBinding.viewIds);
                Button button = (Button) boundViews[6];
                AppCompatImageView imageView = (AppCompatImageView) boundViews[1];
                TextView captionView = (TextView) boundViews[5];
                View innerView = (View) boundViews[2];
                TextView footerView = (TextView) boundViews[7];
                TextView headingView = (TextView) boundViews[3];
                TextView bodyView = (TextView) boundViews[4];
                PaywallDetailsBinding featuresListBinding = new PaywallDetailsBinding(view, button, innerView, footerView);
                // -1L sets every bit of dirtyFlags before J is called.
                featuresListBinding.dirtyFlags = -1L;
                ((ConstraintLayout) boundViews[0]).setTag(null);
                featuresListBinding.N(view);
                featuresListBinding.J();
                return featuresListBinding;
            case 2:
                if (!"layout/fragment_manage_subscription_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for fragment_manage_subscription is invalid. Received: " + tag);
                }
                return new PaywallFragmentBinding(view);
            case 3:
                if (!"layout/view_subscribe_offer_layout_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for view_subscribe_offer_layout is invalid. Received: " + tag);
                }
                Object ids2 = TextButtonRowBinding.viewIds;
                boundViews = X1.d_2.L(view, 3, null, TextButtonRowBinding.viewIds);
                TextButtonRowBinding textButtonRowBinding = new TextButtonRowBinding(view, (TextView) boundViews[1], (Button) boundViews[2], (LinearLayoutCompat) boundViews[0]);
                textButtonRowBinding.dirtyFlags = -1L;
                textButtonRowBinding.rootLayout.setTag(null);
                // The binding is kept on the view under a keyed tag, separate from the plain tag
                // just cleared on rootLayout.
                view.setTag(2131362062, textButtonRowBinding);
                textButtonRowBinding.J();
                return textButtonRowBinding;
            case 4:
                if (!"layout/view_subscription_feature_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for view_subscription_feature is invalid. Received: " + tag);
                }
                return new SubscriptionFeatureBinding(view);
            case 5:
                if (!"layout/view_subscription_features_list_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for view_subscription_features_list is invalid. Received: " + tag);
                }
                return new FeatureListBinding(view);
            case 6:
                if (!"layout/view_trial_offer_layout_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for view_trial_offer_layout is invalid. Received: " + tag);
                }
                Object ids3 = LabelBinding.viewIds;
                boundViews = X1.d_2.L(view, 4, null, LabelBinding.viewIds);
                LabelBinding labelBinding = new LabelBinding(view, (TextView) boundViews[1], (Button) boundViews[3], (TextView) boundViews[2], (LinearLayoutCompat) boundViews[0]);
                labelBinding.dirtyFlags = -1L;
                labelBinding.rootLayout.setTag(null);
                view.setTag(2131362062, labelBinding);
                labelBinding.J();
                return labelBinding;
            default:
                return null;
        }
    }

    @Override
    public final X1.d_2 c(View[] views, int layoutId) {
        if (views.length == 0 || layoutIds.get(layoutId) <= 0) {
            return null;
        }
        if (views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
}
