/*
 * A LinearLayout used as a bottom toolbar that creates a hide and a show animator listener for
 * itself at construction. In onFinishInflate it records that inflation has finished before calling
 * super.
 */
package com.brivinor.toolbar

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import animation.HideAnimatorListener
import handlers.ShowAnimatorListener

class BottomToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private var inflated = false
    private var currentAnimator: AnimatorSet? = null

    override fun onFinishInflate() {
        if (!inflated) {
            inflated = true
        }
        super.onFinishInflate()
    }

    val mHideListener: Animator.AnimatorListener = HideAnimatorListener(this, 0)

    val mShowListener: Animator.AnimatorListener = ShowAnimatorListener(3, this)

}
