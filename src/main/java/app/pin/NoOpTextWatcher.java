/*
 * A TextWatcher whose three callbacks are all empty, so attaching it changes nothing about how
 * edits to a text field are handled.
 */
package app.pin;

import android.text.Editable;
import android.text.TextWatcher;

public final class NoOpTextWatcher implements TextWatcher {
  @Override
  public void afterTextChanged (Editable editable) {

  }

  @Override
  public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) {

  }

  @Override
  public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {

  }
}
