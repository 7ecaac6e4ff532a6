/*
 * Text watcher for the PIN setup screen whose action picks the work. Action 0 pushes each edit
 * into the view model's pinText, while any other action copies the finished text into pinInput.
 */
package app.pin

import android.text.Editable
import android.text.TextWatcher
import com.brivinor.settings.password.PinSetFragment

class PinSetTextWatcher(
    val fragment: PinSetFragment,
    val action: Int
) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        when (action) {
            0 -> {} // empty - no-op
            else -> { // Mirror the edited text into pinInput
                // Any action other than 0 replaces pinInput's whole content with the edited text
                // after each change.
                fragment.pinInput.setText(editable)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (action) {
            0 -> {}
            else -> {}
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (action) {
            0 -> { // Update pinText from input
                // Runs on every change with the full current text, so pinText follows the field;
                // an empty field gives an empty string.
                fragment.viewModel.pinText.value = s.toString()
            }
            else -> {}
        }
    }
}
