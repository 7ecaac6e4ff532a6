/*
 * An alert dialog that only passes its context and theme to the base class and exposes a static
 * companion built with a null argument.
 */
package app.dialog;

import android.content.Context;

import app.base.BaseAlertDialog;
import com.brivinor.dialog.MistaggedItemsRecoveredDialog$Companion;

public final class BetaDialog extends BaseAlertDialog {
  public static final MistaggedItemsRecoveredDialog$Companion companion = new MistaggedItemsRecoveredDialog$Companion(null);

  public BetaDialog(Context context, int themeResId) {
    super(context, themeResId);
  }
}
