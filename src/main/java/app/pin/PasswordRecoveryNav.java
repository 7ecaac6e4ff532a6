package app.pin;

import com.brivinor.settings.password.PasswordRecoveryFragmentDirections;

/**
 * Shared instance of the generated navigation directions.
 */
public abstract class PasswordRecoveryNav {
  /**
   * Created once when the class is initialized and shared by every caller.
   */
  public static final PasswordRecoveryFragmentDirections.Companion directions = PasswordRecoveryFragmentDirections.Companion;
}
