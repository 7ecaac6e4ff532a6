/*
 * A Toolbar that writes its title and subtitle into TextViews of the support action bar's custom
 * view instead of its own title area, and can slide itself into view. The action bar and custom
 * view are getters re-read on every access, so the context must be an AppCompatActivity. A missing
 * custom view or text view makes the setters do nothing.
 */
package com.brivinor.toolbar

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import animation.HideAnimatorListener
import com.brivinor.R
import handlers.ShowAnimatorListener

class VaultToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : Toolbar(context, attrs) {

    private val supportActionBar get() = (context as AppCompatActivity).supportActionBar
    private val customView get() = supportActionBar?.customView
    private var currentAnimator: AnimatorSet? = null

    override fun setTitle(title: CharSequence?) {
        customView?.let { it.findViewById<TextView>(R.id.vTitle)?.text = title }
    }

    override fun setSubtitle(subtitle: CharSequence?) {
        customView?.let {
            it.findViewById<TextView>(R.id.vSubtitle)?.apply {
                // A null subtitle hides the view, while an empty string keeps it visible.
                visibility = if (subtitle == null)
                    View.GONE
                else
                    View.VISIBLE

                text = subtitle
            }
        }
    }

    override fun setTitle(titleResourceId: Int) {
        setTitle(context.getString(titleResourceId))
    }

    override fun setSubtitle(subtitleResourceId: Int) {
        setSubtitle(context.getString(subtitleResourceId))
    }

    fun setTitleOnClickListener(onClickListener: View.OnClickListener?) {
        customView?.setOnClickListener(onClickListener)
    }

    fun prepareActionBar() {
        // The !! throws if the activity has no support action bar.
        with(supportActionBar!!) {
            r()
            n()
            q()
        }
    }

    fun showAnimated() {
        // Ending a running animation first jumps it to its final state, so a show already in
        // progress completes and the visibility check then returns early.
        currentAnimator?.end()
        if (this.visibility == View.VISIBLE) return
        supportActionBar!!.x()
        visibility = View.VISIBLE

        val animatorAlpha =
            ObjectAnimator.ofFloat(this, "translationY", height.toFloat() * (-1f), 0f)

        currentAnimator = AnimatorSet()
        currentAnimator?.play(animatorAlpha)
        currentAnimator?.addListener(showListener)
        currentAnimator?.start()
    }

    private val hideListener = HideAnimatorListener(this, 1)

    private val showListener = ShowAnimatorListener(4, this)

}
