/*
 * A checkbox preference with its own layout that highlights one of two door panels. When l binds
 * the layout, it keeps both panels, marks the preference as bound and paints the backgrounds.
 * Later calls to E repaint them only if binding has already happened. updateDoorBackground gives
 * the shared background drawable to exactly one panel and clears the other.
 */
package com.brivinor.settings.views

import K3.u_2

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.CheckBoxPreference

import com.brivinor.lightspeed.R

/**
 * Checkbox preference that highlights either the default door or the calculator door,
 * depending on the checked state.
 */
class DoorPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) :
    CheckBoxPreference(/* context = */ context, /* attrs = */ attrs) {

    /**
     * Guards the lateinit panels: E can run before l has assigned them.
     */
    var bound = false

    lateinit var defaultDoor: ConstraintLayout
    lateinit var calcDoor: ConstraintLayout

    /**
     * Sets the layout and the key "enable_calculator_door" at construction.
     */
    init {
        this.h1 = R.layout.preference_layout_door
        this.N0 = "enable_calculator_door"
        if (this.T0 && TextUtils.isEmpty("enable_calculator_door")) {
            if (TextUtils.isEmpty(this.N0)) {
                throw IllegalStateException("Preference does not have a key assigned.")
            }
            this.T0 = true
        }
    }

    /**
     * Repaints only after binding; before that, l paints when it runs.
     */
    override fun E(z: Boolean) {
        super.E(z)
        if (this.bound) {
            this.updateDoorBackground()
        }
    }

    fun updateDoorBackground() {
        // When q1 is true, the calculator panel gets the drawable; otherwise the default panel
        // does.
        if (this.q1) {
            this.defaultDoor.setBackground(null as Drawable?)
            this.calcDoor.setBackgroundResource(R.drawable.preference_background_drawable)
        } else {
            this.defaultDoor.setBackgroundResource(R.drawable.preference_background_drawable)
            this.calcDoor.setBackground(null as Drawable?)
        }
    }

    override fun l(holder: u_2) {
        super.l(holder)
        this.defaultDoor =
            holder.r(R.id.constraintLayout2) as ConstraintLayout
        this.calcDoor =
            holder.r(R.id.constraintLayoutDoor2) as ConstraintLayout
        // Set before the first repaint so that every later E call also repaints.
        this.bound = true
        this.updateDoorBackground()
    }
}
