/*
 * Mirrors each edit of a text field into the recovery fragment's view model. Mode 0 writes to
 * firstInput and any other mode writes to secondInput, so one class serves two fields. Only
 * onTextChanged acts, and the before and after callbacks do nothing in either mode.
 */
package app.pin;

import android.text.Editable;
import android.text.TextWatcher;

import com.brivinor.settings.password.PasswordRecoveryFragment;

/**
 * Copies the typed text into the first (mode 0) or second input of the view model.
 */
public final class PasswordRecoveryTextWatcher implements TextWatcher {
  public final PasswordRecoveryFragment fragment;
  public final int mode;

  public PasswordRecoveryTextWatcher (PasswordRecoveryFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public void afterTextChanged (Editable s) {
    switch (mode) {
      case 0: {
        break;
      }
      default: {
        break;
      }
    }
  }

  @Override
  public void beforeTextChanged (CharSequence s, int start, int count, int after) {
    switch (mode) {
      case 0: {
        break;
      }
      default: {
        break;
      }
    }
  }

  @Override
  public void onTextChanged (CharSequence s, int start, int before, int count) {
    switch (mode) {
      case 0: {
        // The whole current text replaces the stored value on every change, not just the edited
        // span. Typing 1, 2, 3 stores "1", then "12", then "123".
        fragment.getViewModel().firstInput.setValue(String.valueOf(s));
        break;
      }
      default: {
        fragment.getViewModel().secondInput.setValue(String.valueOf(s));
        break;
      }
    }
  }
}
