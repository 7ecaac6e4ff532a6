/*
 * An alert dialog type whose static companion builds out-of-space dialogs by passing every
 * argument unchanged to a factory in another package and returning that package's dialog type.
 */
package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public final class OutOfSpaceDialog extends AlertDialog {
  public static final Companion companion = new Companion();

  public OutOfSpaceDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  public static final class Companion {
    public final com.brivinor.dialog.OutOfSpaceDialog getOutOfSpaceDialog(Context context, int numberOfItems, boolean hide, String mountPath, long bytesUsed, long bytesAvailable) {
      return com.brivinor.dialog.OutOfSpaceDialog.getOutOfSpaceDialog(context, numberOfItems, hide, mountPath, bytesUsed, bytesAvailable);
    }
  }
}
