/*
 * Records which media item was clicked and holds its view, and builds three kinds of zoom
 * animation from that item to an ImageZoomView: a ChangeBounds scene transition, an ObjectAnimator
 * set and a view ScaleAnimation. The stored item view is state shared by all three private
 * builders. They read its size, position, parent and visibility, so mediaItemClicked must run
 * first. animateZoom only clears that view.
 */
package com.brivinor.views.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.transition.ChangeBounds;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivinor.zoom.ImageZoomView;

public class AnimationCoordinator {

    /**
     * Position passed with the most recent click; a later click replaces it.
     */
    private int mediaItemPosition;

    /**
     * View of the most recent clicked item. Every private builder dereferences it, so it must be
     * set by mediaItemClicked and not yet cleared by animateZoom, or a NullPointerException
     * follows.
     */
    private View mediaItemView;

    public void mediaItemClicked(int position, View mediaItem) {
        mediaItemPosition = position;
        mediaItemView = mediaItem;
    }

    /**
     * Only drops the stored item view, so a new mediaItemClicked call is needed before anything
     * reads it again.
     */
    public void animateZoom(ImageZoomView zoomView) {
        mediaItemView = null;
    }

    /**
     * The scene root is the clicked item's grandparent and the layout is the zoom view's parent.
     * TransitionManager swaps the root's content for that layout while ChangeBounds animates the
     * two targets' bounds over 1000 ms. Both parents are cast to ViewGroup, so any other parent
     * type throws ClassCastException.
     */
    private void createTransition(ImageZoomView zoomView) {
        Scene scene =
                new Scene(
                        (ViewGroup) mediaItemView.getParent().getParent(),
                        (ViewGroup) zoomView.getParent());
        ChangeBounds transition = new ChangeBounds();
        transition.addTarget(mediaItemView);
        transition.addTarget(zoomView);
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(1000L);
        TransitionManager.go(scene, transition);
    }

    /**
     * Fits the bitmap to the full display, then moves the zoom view from the item's position to
     * the origin while scaling it from the item's share of the display to the fitted share. All
     * four animators run together.
     */
    private void createAnimatorSet(ImageZoomView zoomView) {
        int itemWidth = mediaItemView.getWidth();
        float bitmapWidth = zoomView.getBitmapWidth();
        float imageWidth = itemWidth;

        int itemHeight = mediaItemView.getHeight();
        float bitmapHeight = zoomView.getBitmapHeight();
        float imageHeight = itemHeight;

        // The zoom view's context is cast to AppCompatActivity to reach the window manager, so it
        // has to be one.
        Display display =
                ((AppCompatActivity) zoomView.getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        float aspectRatio = (float) width / height;
        float bitmapAspectRatio = bitmapWidth / bitmapHeight;

        // Example: a 1080x1920 display (ratio 0.5625) and a 4000x3000 bitmap (ratio 1.333) take
        // the else branch. There ratio = 4000/1080 ≈ 3.70, so the image is 1080 wide and 3000/3.70
        // ≈ 810 high.
        if (aspectRatio > bitmapAspectRatio) {
            // Poza are inaltimea mai mica decat in player, ne potrivim la inaltime
            float ratio = bitmapHeight / height;
            imageHeight = height;
            imageWidth = bitmapWidth / ratio;

        } else {
            // Poza are latimea mai mica decat in player, ne potrivim la latime
            float ratio = bitmapWidth / width;
            imageWidth = width;
            imageHeight = bitmapHeight / ratio;
        }

        mediaItemView.getX();
        mediaItemView.getY();

        // X and Y start at the item's offset within its own parent and end at 0, the zoom view
        // parent's left and top edges.
        ObjectAnimator animX =
                ObjectAnimator.ofInt(
                        zoomView,
                        View.X.getName(),
                        (int) mediaItemView.getX(),
                        0);

        ObjectAnimator animY =
                ObjectAnimator.ofInt(
                        zoomView,
                        View.Y.getName(),
                        (int) mediaItemView.getY(),
                        0);

        // Scales are fractions of the display size. A 270x270 item on the display above scales X
        // from 0.25 to 1080/1080 = 1, and Y from 270/1920 ≈ 0.14 to 810/1920 ≈ 0.42.
        ObjectAnimator xscale =
                ObjectAnimator.ofFloat(
                        zoomView,
                        View.SCALE_X.getName(),
                        (float) itemWidth / width, imageWidth / width);

        ObjectAnimator yscale =
                ObjectAnimator.ofFloat(
                        zoomView,
                        View.SCALE_Y.getName(),
                        (float) itemHeight / height, imageHeight / height);

        AnimatorSet set = new AnimatorSet();
        set.play(animX).with(animY).with(xscale).with(yscale);

        // An AnimatorSet duration overrides each child animator's own duration.
        set.setDuration(1500L);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        // An anonymous-class field carries the zoom view's scale type from the start callback to
        // the end callback.
        set.addListener(new Animator.AnimatorListener() {

            private ImageView.ScaleType scaleType;

            @Override
            public void onAnimationStart(Animator animator) {
                zoomView.setVisibility(View.VISIBLE);

                scaleType = zoomView.getScaleType();

                // CENTER_CROP keeps the image filling the view while it scales, and resource 0
                // removes the background.
                zoomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                zoomView.setBackgroundResource(0);

                mediaItemView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mediaItemView.setVisibility(View.VISIBLE);
                // Scale returns to 1 because the animators leave it at the fitted fraction, not at
                // full size.
                zoomView.setScaleX(1f);
                zoomView.setScaleY(1f);
                zoomView.setScaleType(scaleType);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    /**
     * Uses the zoom view's own size rather than the display. The view-level ScaleAnimation grows
     * it from the item's size to its own over 1000 ms, pivoting at the top-left, which is the
     * default for this constructor. For example, a 270-wide item and a 1080-wide zoom view give sx
     * = 0.25.
     */
    private void createAnimationSet(ImageZoomView zoomView) {
        float bitmapWidth = zoomView.getBitmapWidth();
        float bitmapHeight = zoomView.getBitmapHeight();
        int width = zoomView.getWidth();
        int height = zoomView.getHeight();
        float aspectRatio = (float) width / height;
        float bitmapAspectRatio = bitmapWidth / bitmapHeight;

        int comp = aspectRatio > bitmapAspectRatio ? 1 : aspectRatio == bitmapAspectRatio ? 0 : -1;

        float sx = (float) mediaItemView.getWidth() / zoomView.getWidth();
        float sy = (float) mediaItemView.getHeight() / zoomView.getHeight();
        ScaleAnimation anim = new ScaleAnimation(
                sx, 1f,
                sy, 1f
                );

        AnimationSet set = new AnimationSet(false);
        set.setDuration(1000L);
        set.addAnimation(anim);

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        // setAnimation attaches the set to the view, and start() makes it begin on the view's next
        // drawn frame.
        zoomView.setAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {

            ImageView.ScaleType scaleType;

            @Override
            public void onAnimationStart(Animation animation) {
                zoomView.setVisibility(View.VISIBLE);
                scaleType = zoomView.getScaleType();
                zoomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                zoomView.setBackgroundResource(0);
                mediaItemView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mediaItemView.setVisibility(View.VISIBLE);
                zoomView.setScaleType(scaleType);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set.start();
    }
}
