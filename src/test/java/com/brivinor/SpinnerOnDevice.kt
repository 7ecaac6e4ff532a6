package com.brivinor

import android.widget.AbsSpinner
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAbsSpinner
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Robolectric calls a spinner's selection listener on every setSelection; a device calls it only
 * when the selection changes, so a listener that sets the selection again does not loop there.
 */
@Implements(AbsSpinner::class)
class SpinnerOnDevice : ShadowAbsSpinner() {
    @RealObject
    private lateinit var spinner: AbsSpinner

    @Implementation
    override fun setSelection(position: Int) {
        val changed = position != spinner.selectedItemPosition
        reflector(AbsSpinnerDirect::class.java, spinner).setSelection(position)
        val listener = spinner.onItemSelectedListener
        val adapter = spinner.adapter
        if (changed && listener != null && adapter != null) {
            listener.onItemSelected(spinner, null, position, adapter.getItemId(position))
        }
    }

    @ForType(AbsSpinner::class)
    interface AbsSpinnerDirect {
        @Direct
        fun setSelection(position: Int)
    }
}
