/*
 * Image button that attaches a LongClickActionListener to itself once inflation finishes, using
 * listenerAttached so a repeated onFinishInflate cannot attach a second one.
 */
package com.brivinor.views.menu

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import listeners.LongClickActionListener

class DescriptionToastingImageButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {
    /**
     * Becomes true on the first onFinishInflate.
     */
    var listenerAttached = false

    public override fun onFinishInflate() {
        if (!listenerAttached) {
            listenerAttached = true
            setOnLongClickListener(LongClickActionListener(2, this))
        }
        super.onFinishInflate()
    }
}
