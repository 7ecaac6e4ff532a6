/*
 * Toolbar that slides itself in and out vertically and shows its title and subtitle in a custom
 * action bar view instead of the built-in text. Both hide and show first finish any animation held
 * in mCurrentShowAnim before starting a new one. Their listeners set the final state and clear
 * that field when an animation ends. The title methods reach the owning activity's support action
 * bar, so the view must sit in an AppCompatActivity. enableCustomView must run before the methods
 * that style the custom title view or attach a listener to it.
 */
package com.brivinor.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.brivinor.lightspeed.R

/**
 * Works as the default new Android toolbar but has special methods
 * for providing a spinner as title instead of static text
 */
class VaultToolbar : Toolbar {
	/**
	 * Holds the running hide or show animation, or null once that animation has ended.
	 */
	internal var mCurrentShowAnim: Animator? = null

	constructor(context: Context) : super(context) {}
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
		context,
		attrs,
		defStyleAttr
	) {
	}

	fun hide() {
		if (mCurrentShowAnim != null) {
			// Ending a running animation jumps it to its final state and runs its end listener, so
			// the visibility check below sees the finished state, for example GONE after an
			// interrupted hide.
			mCurrentShowAnim!!.end()
		}
		if (visibility == View.GONE) {
			// If the toolbar is already gone we don't have to hide it
			return
		}
		val hideAnim = AnimatorSet()
		// Slides up by its own height, for example from 0 to -56 px for a 56 px toolbar, so it
		// ends just above its top edge; the hide listener then sets GONE.
		hideAnim.play(ObjectAnimator.ofFloat(this, "translationY", 0f, -1f * height))
		hideAnim.addListener(mHideListener)
		mCurrentShowAnim = hideAnim
		hideAnim.start()
	}

	fun show() {
		if (mCurrentShowAnim != null) {
			mCurrentShowAnim!!.end()
		}
		if (visibility == View.VISIBLE) {
			// If the toolbar is already visible we don't have to show it
			return
		}
		supportActionBar!!.show()
		// The toolbar is made visible before animating so that the slide down from -height to 0
		// can be seen.
		visibility = View.VISIBLE
		val showAnim = AnimatorSet()
		showAnim.play(ObjectAnimator.ofFloat(this, "translationY", -1f * height, 0f))
		showAnim.addListener(mShowListener)
		mCurrentShowAnim = showAnim
		showAnim.start()
	}

	private val mHideListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
		override fun onAnimationEnd(animation: Animator) {
			visibility = View.GONE
			mCurrentShowAnim = null
		}

		override fun onAnimationCancel(animator: Animator) {}
		override fun onAnimationRepeat(animator: Animator) {}
		override fun onAnimationStart(animator: Animator) {}
	}

	private val mShowListener: Animator.AnimatorListener = object : AnimatorListenerAdapter() {
		override fun onAnimationEnd(animation: Animator) {
			mCurrentShowAnim = null
			// Asks for a new layout once the toolbar is back in its resting position.
			requestLayout()
		}
	}

	fun setTitleOnClickListener(onClickListener: View.OnClickListener?) {
		supportActionBar!!.customView.setOnClickListener(onClickListener)
	}

	fun enableCustomView() {
		val supportActionBar = supportActionBar
		supportActionBar!!.setDisplayShowTitleEnabled(false)
		supportActionBar.setCustomView(R.layout.gallery_action_bar_spinner)
		supportActionBar.setDisplayShowCustomEnabled(true)
	}

	private val supportActionBar: ActionBar?
		private get() = (context as AppCompatActivity).supportActionBar
	private val customView: View?
		private get() {
			val actionBar = supportActionBar
			return actionBar?.customView
		}

	fun setTitleHasMenu(hasMenu: Boolean) {
		val customView = supportActionBar!!.customView
		if (hasMenu) {
			customView.setBackgroundResource(R.drawable.spinner_ab_holo_dark)
		} else {
			customView.setBackgroundResource(android.R.color.transparent)
		}
	}

	override fun setTitle(titleResourceId: Int) {
		// Resolves the resource and goes through the CharSequence overload, so it also writes to
		// the custom view.
		title = context.getString(titleResourceId)
	}

	override fun setTitle(title: CharSequence?) {
		// Writes into the custom view's title text; if there is no custom view or no such child,
		// nothing happens.
		customView?.findViewById<TextView>(
			R.id.title
		)?.text = title
	}

	override fun setSubtitle(subtitleResourceId: Int) {
		subtitle = context.getString(subtitleResourceId)
	}

	override fun setSubtitle(subtitle: CharSequence?) {
		customView?.findViewById<TextView>(
			R.id.subtitle
		)?.text = subtitle
	}
}
