/*
 * Lower toolbar that slides along its own vertical axis by exactly its height. A running animation
 * is ended before a new one starts, so show and hide calls never overlap. The hide and show
 * listeners receive the callbacks of their own animations. Each child gets the same long-click
 * listener once, when the layout is inflated.
 */
package com.brivinor.zoom

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import pager.ToolbarHideListener
import pager.ToolbarShowListener
import pager.ToolbarLongClickListener

class ZoomPagerLowerToolbar(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val mHideListener: Animator.AnimatorListener = ToolbarHideListener(this)
    private var initialized = false
    val mShowListener: Animator.AnimatorListener = ToolbarShowListener(this)
    private var currentAnimator: Animator? = null

    fun hide() {
        // Ending the running animator jumps it to its final value and fires its listener, so the
        // next slide starts from a settled state.
        currentAnimator?.let { it.end() }
        // Only GONE skips the animation, so an INVISIBLE toolbar still slides. For a 120 px tall
        // bar, translationY moves from 0 to 120, which pushes the bar down by its full height.
        if (visibility != View.GONE) {
            val animator = AnimatorSet()
            animator.play(ObjectAnimator.ofFloat(this, "translationY", *floatArrayOf(0.0f, height.toFloat())))
            animator.addListener(mHideListener)
            currentAnimator = animator
            animator.start()
        }
    }

    fun show() {
        currentAnimator?.let { it.end() }
        if (visibility != View.VISIBLE) {
            // The view is made visible before animating, so the slide in from offset height to 0
            // can be drawn.
            visibility = View.VISIBLE
            val animator = AnimatorSet()
            animator.play(ObjectAnimator.ofFloat(this, "translationY", *floatArrayOf(height.toFloat(), 0.0f)))
            animator.addListener(mShowListener)
            currentAnimator = animator
            animator.start()
        }
    }

    override fun onFinishInflate() {
        // The flag stops the listeners from being attached a second time if inflation finishes
        // again.
        if (!initialized) {
            initialized = true
            for (i in 0 until childCount) {
                getChildAt(i).setOnLongClickListener(ToolbarLongClickListener(this))
            }
        }
        super.onFinishInflate()
    }
}
