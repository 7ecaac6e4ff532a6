/*
 * Holds the generated PinSetFragment directions companion and wraps the action leading from the
 * PIN set screen to the PIN verify screen.
 */
package app.pin;

import com.brivinor.settings.password.PinSetFragmentDirections;

/**
 * Shared instance of the generated navigation directions.
 */
public abstract class PinSetNav {
  public static final PinSetFragmentDirections.Companion directions = PinSetFragmentDirections.Companion;

  public static androidx.navigation.NavDirections actionPinSetFragmentToPinVerifyFragment() {
    return directions.actionPinSetFragmentToPinVerifyFragment();
  }
}
