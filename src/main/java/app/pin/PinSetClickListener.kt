/*
 * Click handler for the PIN setup screen that picks its work by action. Actions 0 and 1 flip the
 * view model's visibility flags. Action 2 clears the stored password and backs out. Action 3, or
 * any other value, copies the entered PIN into confirmText before it goes to the verify screen.
 */
package app.pin

import android.view.View
import androidx.navigation.fragment.findNavController
import com.brivinor.di.settings.AppSettingsImpl
import com.brivinor.settings.password.PinSetFragment
import app.hilt.fragments.LockScreenHelper
import app.navigation.NavigationHelper

class PinSetClickListener(
    val fragment: PinSetFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> { // Toggle PIN visibility
                // A null flag counts as false, so the first click on an unset flag makes it true.
                fragment.viewModel.pinVisible.value =
                    fragment.viewModel.pinVisible.value != true
            }
            1 -> { // Toggle password visibility
                fragment.viewModel.passwordVisible.value =
                    fragment.viewModel.passwordVisible.value != true
            }
            2 -> { // Clear the password and leave
                (fragment.settings as AppSettingsImpl).clearPassword()
                // The password is already cleared in settings before navigating up, so leaving
                // never keeps a partly set value.
                fragment.findNavController().navigateUp()
                LockScreenHelper.showKeyboard(fragment.requireActivity())
            }
            3 -> { // Confirm: set confirm_text, navigate to verify
                // Action 3 checks the visible input field rather than pinText and does nothing
                // while that field is empty; the else branch skips this check.
                if (fragment.pinInput.text.isNotEmpty()) {
                    // Copies pinText, not the field's text, into confirmText, and does so before
                    // navigating so the verify step sees the value.
                    fragment.viewModel.confirmText.value = fragment.viewModel.pinText.value
                    NavigationHelper.navigate(
                        fragment,
                        PinSetNav.actionPinSetFragmentToPinVerifyFragment()
                    )
                }
            }
            else -> { // Confirm: set confirm_text, navigate to verify
                fragment.viewModel.confirmText.value = fragment.viewModel.pinText.value
                NavigationHelper.navigate(
                    fragment,
                    PinSetNav.actionPinSetFragmentToPinVerifyFragment()
                )
            }
        }
    }
}
