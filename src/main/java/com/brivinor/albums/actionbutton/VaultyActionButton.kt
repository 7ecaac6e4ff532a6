/*
 * Inflates a floating action button with three labelled sub buttons and keeps them in an
 * ActionButtonState binding. Every label and the main button get an ActionButtonClickListener
 * carrying this view and an index. collapse() animates the menu closed and clears the open flag,
 * which the listeners read and set through expanded or fabOpen.
 */
package com.brivinor.albums.actionbutton

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import bindings.ActionButtonState
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.brivinor.lightspeed.R
import app.actionbutton.ActionButtonClickListener
import app.actionbutton.ActionButtonReveal

class VaultyActionButton(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, defaultValue, defaultValue) {

    @JvmField
    val binding: ActionButtonState

    /**
     * True while the sub buttons are shown; ActionButtonClickListener sets it on expanding.
     */
    @JvmField
    var expanded: Boolean = false

    /**
     * Reads and writes expanded directly, so both names always agree.
     */
    var fabOpen: Boolean
        get() = expanded
        set(value) {
            expanded = value
        }

    // Looks up a direct child of the inflated layout, failing with the missing view's resource name
    private inline fun <reified T> View.requireChild(id: Int): T {
        return ViewBindings.findChildViewById(this, id) as T? ?: throw NullPointerException(
            "Missing required view with ID: ${resources.getResourceName(id)}"
        )
    }

    init {

        // With attachToRoot true the layout's views are added to this ConstraintLayout and the
        // call returns this layout, so the lookups search its children and throw if any id is
        // absent.
        val childView = LayoutInflater.from(context).inflate(
            R.layout.action_button_layout, this, true
        )

        val baseFabView: FloatingActionButton = childView.requireChild(R.id.actionBtn)

        val label1: FloatingActionButton = childView.requireChild(R.id.actionBtn1)

        val labelTxt1: AppCompatTextView = childView.requireChild(R.id.actionLabel1)

        val label2: FloatingActionButton = childView.requireChild(R.id.actionBtn2)

        val labelTxt2: AppCompatTextView = childView.requireChild(R.id.actionLabel2)

        val label3: FloatingActionButton = childView.requireChild(R.id.actionBtn3)

        val labelTxt3: AppCompatTextView = childView.requireChild(R.id.actionLabel3)

        binding = ActionButtonState(
            childView,
            baseFabView,
            label1,
            labelTxt1,
            label2,
            labelTxt2,
            label3,
            labelTxt3
        )
        // The indices do not follow the label order: label 3 gets 0, label 1 gets 1, label 2 gets
        // 2 and the main button gets 3.
        labelTxt3.setOnClickListener(ActionButtonClickListener(this, 0))
        labelTxt1.setOnClickListener(ActionButtonClickListener(this, 1))
        labelTxt2.setOnClickListener(ActionButtonClickListener(this, 2))
        setClickable(false)
        baseFabView.setOnClickListener(ActionButtonClickListener(this, 3))
    }

    fun collapse() {

        // Slides out the binding's fab1 while the three label views are hidden at once.
        val inAnimFab = AnimationUtils.loadAnimation(context, R.anim.slide_out_action_button)
        binding.fab1.startAnimation(inAnimFab)

        binding.label2.visibility = View.GONE
        binding.label3.visibility = View.GONE
        binding.label4.visibility = View.GONE

        (binding.fab4 as FloatingActionButton).hide()

        // Two reveal runnables, with indices 0 and 1, run 50 ms and 100 ms later, staggering their
        // effects after the hide.
        postDelayed(ActionButtonReveal(this, 0), 50)
        postDelayed(ActionButtonReveal(this, 1), 100)
        fabOpen = false

        // Leaves the container without a click handler, so while collapsed only the child buttons
        // react.
        setOnClickListener(null)
        setClickable(false)
    }

    companion object {

        /**
         * Passed as both defStyleAttr and defStyleRes; 0 means no default style is applied.
         */
        const val defaultValue = 0
    }
}
