package app.pin;

import com.brivinor.settings.password.PasswordRecoveryFragment;

import core.NoResult;
import functions.UnaryFunction;

/**
 * Refreshes the recovery screen's buttons whenever an observed value changes.
 */
public final class PasswordRecoveryAction implements UnaryFunction {
  public final int mode;
  public final PasswordRecoveryFragment fragment;

  public PasswordRecoveryAction (PasswordRecoveryFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  /**
   * The observed value is ignored. Every mode refreshes the buttons, and NoResult.INSTANCE is
   * always returned.
   */
  @Override
  public Object invoke (Object value) {
    switch (mode) {
      case 0: {
        fragment.updateButtonVisibility();
        break;
      }
      default: {
        fragment.updateButtonVisibility();
        break;
      }
    }
    return NoResult.INSTANCE;
  }
}
