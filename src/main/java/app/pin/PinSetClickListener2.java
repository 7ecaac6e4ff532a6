/*
 * Click listener for the PIN verify screen that passes the fragment's NavController to its view
 * model's navigate method. Both mode branches make the same call.
 */
package app.pin;

import android.view.View;

import androidx.navigation.fragment.FragmentKt;

import com.brivinor.settings.password.PinSetFragment;
import com.brivinor.settings.password.PinVerifyFragment;

public final class PinSetClickListener2 implements View.OnClickListener {
  public final int mode;
  public final PinVerifyFragment fragment;

  public PinSetClickListener2 (PinVerifyFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public void onClick (View v) {
    switch (mode) {
      case 0: {
        // This assignment compiles without a cast only because PinVerifyFragment is a subtype of
        // PinSetFragment.
        PinSetFragment pinSetFragment = fragment;
        pinSetFragment.getViewModel().navigate(FragmentKt.findNavController(pinSetFragment));
        break;
      }
      default: {
        PinSetFragment pinSetFragment = fragment;
        pinSetFragment.getViewModel().navigate(FragmentKt.findNavController(pinSetFragment));
        break;
      }
    }
  }
}
