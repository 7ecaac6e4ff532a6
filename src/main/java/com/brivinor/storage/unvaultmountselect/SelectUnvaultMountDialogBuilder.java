/*
 * Builds a dialog that lists mounts so the user can pick where unvaulted files go; subclasses
 * supply unvault. The mount field starts at the saved default or the Vaulty mount, is replaced by
 * onItemClick when a row is tapped, and is read by both buttons. The positive button saves the
 * chosen mount as the default before unvaulting. The negative button clears the saved default and
 * still unvaults to the current mount. getMountLocationListView preselects the row of the saved
 * default.
 */
package com.brivinor.storage.unvaultmountselect;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.brivinor.dialog.SelectVaultLocationDialog;
import com.brivinor.lightspeed.R;
import com.brivinor.settings.model.Settings;

import java.io.File;
import java.util.ArrayList;

public abstract class SelectUnvaultMountDialogBuilder extends SelectVaultLocationDialog {

    private File mount;
    private boolean itemSelected = false;
    private final boolean showDefaultMount;

    public SelectUnvaultMountDialogBuilder(
            Context context,
            ArrayList<File> externalStorageDirs,
            int selectRes,
            int unvaultDownloadsOnlyRes,
            boolean showDefaultMount
    ) {
        super(context, externalStorageDirs, 0L);
        // Starts at the saved default, else the Vaulty mount, so both buttons have a target even
        // if no row is ever clicked.
        String savedMount = Settings.getDefaultUnvaultMountPath();
        mount = savedMount.equals("") ? Settings.getVaultyMount(context) : new File(savedMount);
        setPositiveButton(
                selectRes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With showDefaultMount false and no row tapped, pressing this button
                        // neither saves a default nor calls unvault.
                        if (showDefaultMount || itemSelected) {
                            Settings.setDefaultUnvaultMount(mount);
                            unvault(mount);
                        }
                    }
                }
        );

        setNegativeButton(
                unvaultDownloadsOnlyRes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Settings.clearDefaultUnvaultMount();
                        unvault(mount);
                    }
                }
        );
        this.showDefaultMount = showDefaultMount;
    }

    @Override
    public ListView getMountLocationListView(Context context) {
        ListView lv = super.getMountLocationListView(context);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(this);

        String mountLocation = Settings.getDefaultUnvaultMountPath();
        // With no saved default and showDefaultMount true, the starting mount's row is checked
        // instead of none.
        if (mountLocation.equals("") && showDefaultMount) {
            mountLocation = mount.getPath();
        }
        // The list's adapter must be a VaultMountLocationAdapter, or this cast throws.
        lv.setItemChecked(((VaultMountLocationAdapter)lv.getAdapter()).getMountPosition(mountLocation), true);
        return lv;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long itemId) {
        // Rows carry their mount File as the tag set in MountListItemView.setFile, so the tapped
        // row's tag is the chosen mount.
        mount = (File) v.getTag();
        itemSelected = true;
    }

    @Override
    public AlertDialog create() {
        // The title is set after super.create() so that it applies to the built dialog.
        AlertDialog ad = super.create();
        ad.setTitle(R.string.dialog_title_select_unvault_mount);
        return ad;
    }

    public abstract void unvault(File mount);
}
