package app.dialog;

import android.content.Context;

import app.base.BaseAlertDialog;
import com.brivinor.dialog.OutOfSpaceDialog$Companion;

public final class OutOfSpaceDialog extends BaseAlertDialog {
  /**
   * A single companion instance, created once when the class is loaded.
   */
  public static final OutOfSpaceDialog$Companion companion = new OutOfSpaceDialog$Companion(null);

  public OutOfSpaceDialog(Context context, int themeResId) {
    super(context, themeResId);
  }
}
