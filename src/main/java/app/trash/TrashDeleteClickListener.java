package app.trash;

import android.content.DialogInterface;

import com.brivinor.trash.dialog.TrashDeleteConfirmDialog$Companion;

import app.action.ActionCallback;

/**
 * Action 0 routes through the confirm dialog companion with the dialog and button index; any other
 * value calls the callback directly.
 */
public final class TrashDeleteClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ActionCallback callback;

    public TrashDeleteClickListener(int action, ActionCallback actionCallback) {
        this.action = action;
        this.callback = actionCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                TrashDeleteConfirmDialog$Companion.onDeleteConfirmed(this.callback, dialogInterface, which);
                return;
            default:
                this.callback.onAction();
                return;
        }
    }
}
