package app.bindings

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Views of a list's empty state: the title, the summary, the action button and their layout.
 */
class EmptyStateBinding(
    @JvmField val title: TextView,
    @JvmField val summary: TextView,
    @JvmField val button: Button,
    @JvmField val layout: LinearLayout,
    @JvmField val classId: Int,
) {
    val message: TextView
        get() = summary
}
