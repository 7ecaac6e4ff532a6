/*
 * Dialog button listener whose action code picks the behaviour. Code 0 passes the callback, dialog
 * and button index to TrashDeleteConfirmDialog.onDeleteConfirmed, and any other code just runs the
 * callback.
 */
package app.trash;

import android.content.DialogInterface;

import com.brivinor.trash.dialog.TrashDeleteConfirmDialog;

import kotlin.jvm.functions.Function0;

public final class TrashDeleteClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Function0 callback;

    public TrashDeleteClickListener(int action, Function0 actionCallback) {
        this.action = action;
        this.callback = actionCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                TrashDeleteConfirmDialog.onDeleteConfirmed(this.callback, dialogInterface, which);
                return;
            // In this branch the dialog and the clicked button index are ignored.
            default:
                this.callback.invoke();
                return;
        }
    }
}
