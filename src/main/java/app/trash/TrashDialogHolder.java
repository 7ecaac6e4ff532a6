/*
 * Exposes the TrashDeleteConfirmDialog companion object as a static field.
 */
package app.trash;

import com.brivinor.trash.dialog.TrashDeleteConfirmDialog;

public abstract class TrashDialogHolder {
    public static final TrashDeleteConfirmDialog.Companion companion = TrashDeleteConfirmDialog.Companion;
}
