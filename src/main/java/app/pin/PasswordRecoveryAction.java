/*
 * A Function1 callback that ignores the value it receives and asks the password recovery fragment
 * to refresh its button visibility. Both mode branches make the same call.
 */
package app.pin;

import com.brivinor.settings.password.PasswordRecoveryFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Refreshes the recovery screen's buttons whenever an observed value changes.
 */
public final class PasswordRecoveryAction implements Function1<Object, Unit> {
  public final int mode;
  public final PasswordRecoveryFragment fragment;

  public PasswordRecoveryAction (PasswordRecoveryFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public Unit invoke (Object value) {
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
    // Kotlin callers of a Function1 returning Unit expect the Unit singleton.
    return Unit.INSTANCE;
  }
}
