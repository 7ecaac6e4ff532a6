package app.listeners

import android.view.View
import android.widget.Toast

/**
 * Explains an error icon: a click shows the message [messageRes] for the view it was set on. Kind 1
 * is the vault row's error icon.
 */
class ClickListener(val view: View, val messageRes: Int, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        Toast.makeText(view.context, messageRes, Toast.LENGTH_LONG).show()
    }
}
