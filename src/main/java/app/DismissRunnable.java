/*
 * Adapts a Runnable to a dialog dismiss listener. When the dialog is dismissed, the stored
 * runnable runs once if it is not null, and nothing happens otherwise.
 */
package app;

import android.content.DialogInterface;

public final class DismissRunnable implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Runnable callback;

    public DismissRunnable(Runnable runnable, int i) {
        this.kind = i;
        this.callback = runnable;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Both branches behave identically, so any kind value gives the same result.
        switch (this.kind) {
            case 0:
                Runnable runnable = this.callback;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            default:
                Runnable runnable2 = this.callback;
                if (runnable2 != null) {
                    runnable2.run();
                    return;
                }
                return;
        }
    }
}
