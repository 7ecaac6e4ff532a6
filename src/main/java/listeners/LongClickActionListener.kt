package listeners

import android.view.Gravity
import android.view.View
import android.widget.Toast

/**
 * Long-click handler; kind 2 serves DescriptionToastingImageButton: a long press shows the
 * button's content description in a toast just below it, as toolbar actions do.
 */
class LongClickActionListener(val kind: Int, val target: Any) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        val button = target as View
        val description = button.contentDescription
        if (description.isNullOrEmpty()) {
            return false
        }
        val location = IntArray(2)
        button.getLocationOnScreen(location)
        val toast = Toast.makeText(button.context, description, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP or Gravity.START, location[0], location[1] + button.height)
        toast.show()
        return true
    }
}
