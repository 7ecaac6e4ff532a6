/*
 * One dismiss listener type serves several dialogs: the kind fixed at construction decides how
 * target is cast and what runs when the dialog closes.
 */
package app.dialog;

import android.content.DialogInterface;

import app.events.EventDispatcher;
import com.brivinor.dialog.MistaggedItemsRecoveredDialog;
import com.brivinor.di.settings.AppSettings;

public final class DismissAction
        implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // kind selects which dialog this listener was created for
        switch (this.kind) {
            case 0:
                // Kind 0 requires target to be a BetaWelcomeDialog; any other object makes this
                // cast throw ClassCastException.
                BetaWelcomeDialog betaWelcomeDialog = (BetaWelcomeDialog) this.target;
                EventDispatcher.dispatchEvent(betaWelcomeDialog.analytics, "beta_dialog", "dismiss", "version_460912");
                return;
            case 1:
                MistaggedItemsRecoveredDialog.onDismiss((AppSettings) this.target, dialog);
                return;
            default:
                ((FileListDialog) this.target).onFileChosen();
                return;
        }
    }
}
