/*
 * Turns the vault-location picker into a single-choice picker for the unvault destination. The
 * list preselects the stored default unvault mount, a row click records the chosen mount, and the
 * positive button saves it as default while the negative one clears the default; both then pass
 * the mount to the subclass's unvault.
 */
package com.brivinor.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.brivinor.lightspeed.R;
import com.brivinor.settings.model.Settings;
import com.brivinor.storage.unvaultmountselect.VaultMountLocationAdapter;

import java.io.File;
import java.util.ArrayList;

public abstract class SelectUnvaultMountDialogBuilder extends SelectVaultLocationDialog {

    private File mount;
    private boolean itemSelected = false;
    private boolean showDefaultMount;

    public SelectUnvaultMountDialogBuilder(Context context, ArrayList<File> mounts, int positiveButtonTextResId, int negativeButtonTextResId,boolean showDefaultMountLocation) {
        // A vault size of 0 is passed, and the superclass constructor calls
        // getMountLocationListView before this constructor's body and field initializers run.
        super(context, mounts, 0);

        // Until a row is clicked, both buttons use the current vault mount.
        mount = Settings.getVaultyMount(context);

        setPositiveButton(positiveButtonTextResId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With showDefaultMount false and no row clicked, the button only closes the
                // dialog.
                if (showDefaultMount || itemSelected){

                    Settings.setDefaultUnvaultMount(mount);
                    unvault(mount);
                }

            }
        });

        setNegativeButton(negativeButtonTextResId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Settings.clearDefaultUnvaultMount();
                unvault(mount);
            }
        });

        showDefaultMount = showDefaultMountLocation;


    }

    public abstract void unvault(File mount);

    @Override
    public ListView getMountLocationListView (Context context) {
        // During construction mount is still null and showDefaultMount still false, so the stored
        // default path is what gets looked up.
        ListView mountLocationsListView = super.getMountLocationListView(context);

        mountLocationsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The superclass create() registers this object too; both registrations dispatch to the
        // override below, so the move-vault check is not used here.
        mountLocationsListView.setOnItemClickListener(this);

        String currentDefaultMount = Settings.getDefaultUnvaultMountPath();
        currentDefaultMount = "".equals(currentDefaultMount) && showDefaultMount?mount.getPath():currentDefaultMount;

        int defaultMountPositionInList = ((VaultMountLocationAdapter)mountLocationsListView.getAdapter()).getMountPosition(currentDefaultMount);
        mountLocationsListView.setItemChecked(defaultMountPositionInList, true);

        return mountLocationsListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mount = (File) view.getTag();
        itemSelected=true;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        // Replaces the vault-location title set by the superclass constructor.
        dialog.setTitle(R.string.dialog_title_select_unvault_mount);
        return dialog;
    }

}
