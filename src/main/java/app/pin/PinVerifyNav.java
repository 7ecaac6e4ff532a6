/*
 * Holds the generated PinVerifyFragment directions companion and wraps the action leading from the
 * PIN verify screen to the password recovery screen.
 */
package app.pin;

import com.brivinor.settings.password.PinVerifyFragmentDirections;

/**
 * Shared instance of the generated navigation directions.
 */
public abstract class PinVerifyNav {
  public static final PinVerifyFragmentDirections.Companion directions = PinVerifyFragmentDirections.Companion;

  public static androidx.navigation.NavDirections actionPinVerifyFragmentToPasswordRecoveryFragment() {
    return directions.actionPinVerifyFragmentToPasswordRecoveryFragment();
  }
}
