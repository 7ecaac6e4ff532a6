/*
 * Compound LinearLayout that inflates the view_loss_stat layout into itself when constructed and
 * then looks up its two TextViews, big and small.
 */
package com.brivinor.store.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.wellenor.vaultyfree.R

class ScareStatsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        // Passing this as the root attaches the inflated children directly to this layout.
        inflate(context, R.layout.view_loss_stat, this)
        val big = findViewById<View>(R.id.big) as TextView
        val small = findViewById<View>(R.id.small) as TextView

    }
}
