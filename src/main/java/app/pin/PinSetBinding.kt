package app.pin

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.brivinor.lightspeed.R
import com.brivinor.password.PinView

/**
 * The views of fragment_pin_set: e the switch between PIN and password, j the keypad, k the
 * confirm button, n the prompt.
 */
class PinSetBinding(val root: View) {
    val e: Button = root.findViewById(R.id.pin_set_mode)
    val j: PinView = root.findViewById(R.id.pin_view)
    val k: Button = root.findViewById(R.id.pin_set_confirm)
    val n: TextView = root.findViewById(R.id.pin_set_prompt)
    val pinInput: EditText = root.findViewById(R.id.pin_set_input)
    val showButton: Button = root.findViewById(R.id.pin_set_show)
    val messageView: TextView = root.findViewById(R.id.pin_set_message)
    val pinView: PinView get() = j
    val confirmButton: Button get() = k
}
