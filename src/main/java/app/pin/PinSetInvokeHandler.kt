package app.pin

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.brivinor.di.settings.AppSettingsImpl
import com.brivinor.password.PinView
import com.brivinor.settings.password.PinSetFragment

class PinSetInvokeHandler(
    val fragment: PinSetFragment,
    val action: Int
) : Function1<Any?, Unit> {
    override fun invoke(param: Any?) {
        when (action) {
            // Observer handlers for ViewModel LiveData observations
            0 -> { // passwordVisible changed: updateVisibility(isVisible, pinVisible)
                // The cast throws if the value is null or not a Boolean.
                val isVisible = param as Boolean
                // Switching password mode discards the typed PIN so input from one mode never
                // carries into the other.
                fragment.viewModel.pinText.value = "" // Clear input to forget anything before

                // Refresh field visibility
                fragment.updateVisibility(isVisible, fragment.viewModel.pinVisible.value == true)

                // Clear the input field and the pin view
                fragment.pinInput.setText("")
                (fragment.binding.pinView as PinView).text = ""
            }
            // Pin visibility is saved under "hide_pass" on every change, not only when the user
            // confirms.
            1 -> { // pinVisible changed: updateVisibility(passwordVisible, isVisible), saveBoolean, pinInput
                val isVisible = param as Boolean
                fragment.updateVisibility(fragment.viewModel.passwordVisible.value == true, isVisible)
                (fragment.settings as AppSettingsImpl).saveBoolean("hide_pass", isVisible)

                // Restore the entered text and move the cursor to its end
                val text = fragment.viewModel.pinText.value
                // Setting the text resets the cursor, so it is moved to the end. Null text puts it
                // at position 0.
                fragment.pinInput.setText(text)
                fragment.pinInput.setSelection(text?.length ?: 0)
            }
            2 -> { // pinText changed: confirm button visibility
                // The confirm button shows only for non-empty text while password mode is off.
                // INVISIBLE keeps its layout space.
                val text = param as String
                (fragment.binding.confirmButton as Button).visibility = if (
                    text.isNotEmpty() && fragment.viewModel.passwordVisible.value != true
                ) View.VISIBLE else View.INVISIBLE
            }
            else -> { // message changed: show it in messageView or hide it
                val status = param as String
                // A non-empty message also clears the input. An empty message hides the view.
                if (status.isNotEmpty()) {
                    fragment.pinInput.setText("")
                    (fragment.binding.messageView as TextView).visibility = View.VISIBLE
                    (fragment.binding.messageView as TextView).text = status
                } else {
                    (fragment.binding.messageView as TextView).visibility = View.INVISIBLE
                }
            }
        }
    }
}
