package viewlookup

import android.view.View
import androidx.viewbinding.ViewBindings

object ChildViewLookup {
    /**
     * The view with the id below root (view binding's lookup), or null.
     */
    @JvmStatic
    fun findChild(root: View, id: Int): View? = ViewBindings.findChildViewById(root, id)
}
