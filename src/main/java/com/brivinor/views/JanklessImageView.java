/*
 * Drops layout requests made while a new drawable is being set, so swapping images does not
 * relayout the view. setImageDrawable raises the flag before calling the parent and lowers it
 * afterwards, and requestLayout checks that flag.
 */
package com.brivinor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.brivinor.media.RotatableImageView;

// Suppresses the layout request triggered while a new drawable is being set.
public class JanklessImageView extends RotatableImageView {

    private final boolean mIsFixedSize;
    private boolean mBlockLayout;

    public JanklessImageView(final Context context) {
        super(context);
        mIsFixedSize = true;
    }

    public JanklessImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mIsFixedSize = true;
    }

    public JanklessImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsFixedSize = true;
    }

    @Override
    public void requestLayout() {
        if (!mBlockLayout) {
            // Requests arriving while the flag is set are discarded, not deferred.
            super.requestLayout();
        }
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        blockLayoutIfPossible();
        super.setImageDrawable(drawable);
        // Cleared after the parent call, so later layout requests go through normally.
        mBlockLayout = false;
    }

    private void blockLayoutIfPossible() {
        mBlockLayout = true;
    }
}
