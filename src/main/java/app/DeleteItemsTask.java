/*
 * Deletes a list of media items through HideService and then dismisses the progress dialog. When
 * undo is allowed and the trash timeout setting is nonzero, it also snapshots each item and shows
 * a five-second snackbar whose Undo action is a MultiClickListener over the same items.
 */
package app;

import app.album.ui.MultiClickListener;

import androidx.fragment.app.FragmentActivity;

import com.brivinor.lightspeed.HideService;

import java.util.ArrayList;
import java.util.Iterator;

import app.media3.VaultMediaItem;

import app.dialog.ProgressDialogController;

import com.google.android.material.snackbar.Snackbar;

import com.brivinor.di.settings.AppSettings;

public final class DeleteItemsTask implements Runnable {
    public final boolean canUndo;
    public final FragmentActivity fragment;
    public final ArrayList items;
    public final ShareHost owner;
    public final ProgressDialogController onComplete;

    public DeleteItemsTask(ShareHost shareHost, ArrayList arrayList, ProgressDialogController progressDialogController, boolean canUndo, FragmentActivity fragment) {
        this.owner = shareHost;
        this.items = arrayList;
        this.onComplete = progressDialogController;
        this.canUndo = canUndo;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ShareHost host = this.owner;
        // The progress dialog controller is also passed into the delete call, and it is dismissed
        // only after that call returns.
        HideService.companion.deleteItems(host.context, host.context.getContentResolver(), this.items, this.onComplete);
        this.onComplete.dismiss();
        if (this.canUndo) {
            AppSettings settings = (AppSettings) host.getSettings();
            // A trash timeout of 0 skips both the snapshots and the snackbar, so the deletion
            // stands with no undo offer.
            if (settings.getTrashTimeout() != 0L) {
                Iterator it = this.items.iterator();
                // Every deleted item has saveSnapshot() called before the Undo action is offered.
                while (it.hasNext()) {
                    ((VaultMediaItem) it.next()).saveSnapshot();
                }
                FragmentActivity fragmentHost = this.fragment;
                // Raw view id and plural string resource id
                Snackbar undoBar = Snackbar.make(fragmentHost.findViewById(2131362245), fragmentHost.getResources().getQuantityString(2131886093, this.items.size(), new Object[]{Integer.valueOf(this.items.size())}), 5000);
                // The listener is built with selector 3, the deleted item list and the activity
                // that hosts the snackbar.
                undoBar.setAction("Undo", new MultiClickListener(3, this.items, fragmentHost));
                undoBar.show();
            }
        }
    }
}
