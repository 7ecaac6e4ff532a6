/*
 * Builds an alert listing storage mounts for choosing where the vault is kept. Tapping a mount
 * that is not already checked compares its free space with the vault size and either reports too
 * little space or asks to move; confirming records a Documents/Vaulty target under that mount,
 * dismisses the picker and starts a media settings scan. create() attaches the list, click handler
 * and dismiss callback and stores the dialog the move step dismisses, so it must run first.
 */
package com.brivinor.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brivinor.lightspeed.R;
import com.brivinor.settings.activity.MediaSettingsFragment;
import com.brivinor.settings.model.Settings;
import com.brivinor.storage.Storage;
import com.brivinor.storage.unvaultmountselect.VaultMountLocationAdapter;

import java.io.File;
import java.util.ArrayList;

public abstract class SelectVaultLocationDialog extends AlertDialog.Builder implements AdapterView.OnItemClickListener {

    private final ArrayList<File> mounts;
    private final long vaultSize;
    public AppCompatActivity activity;
    private AlertDialog dialog;
    private ListView mountLocationsListView;


    public SelectVaultLocationDialog(Context context, ArrayList<File> mounts, long vaultSize) {
        super(context);
        // The context must be an AppCompatActivity or this cast throws ClassCastException.
        this.activity = (AppCompatActivity) context;
        this.mounts = mounts;
        this.vaultSize = vaultSize;

        setTitle(R.string.dialog_title_select_vault_location);
        // This overridable call runs before any subclass fields are initialized.
        mountLocationsListView = getMountLocationListView(context);
    }


    public ListView getMountLocationListView(Context context) {
        ListView mountLocationsListView = new ListView(context);
        final VaultMountLocationAdapter adapter = new VaultMountLocationAdapter(context, mounts);
        mountLocationsListView.setAdapter(adapter);

        return mountLocationsListView;
    }

    public abstract void onDismissDialog(DialogInterface dialog);


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final File newVaultLocation = (File) view.getTag();

        // Relies on the row layout: the row's first child is a ViewGroup whose first child is the
        // radio button, and the row's tag holds the mount File.
        ViewGroup layout = (ViewGroup) view;
        ViewGroup root = (ViewGroup) layout.getChildAt(0);
        RadioButton radioButton = (RadioButton) root.getChildAt(0);

        // Tapping the mount whose radio button is already checked does nothing.
        if (!radioButton.isChecked()) {
            //If the space on the other mount is not enough
            final long freeBytes = Storage.getFreeBytes(newVaultLocation);
            // Equal counts as too little, e.g. a 500-byte vault on a mount with 500 free bytes;
            // goldfish and ranchu are Android emulator hardware names, where the space check is
            // skipped.
            if (freeBytes <= vaultSize && !(Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")) ) {

                new AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_title_not_enough_space)
                        .setMessage(R.string.dialog_message_not_enough_space)
                        .setNegativeButton(R.string.ok, null)
                        .show();
            } else {
                //Else ask user if they want to move the vault
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_title_move_vault)
                        .setMessage(R.string.dialog_message_move_vault)
                        .setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // attempt to move vault
                                Settings.setVaultFolderBeingMovedTo(new File(newVaultLocation, "Documents/Vaulty"));
                                // Uses the dialog stored by create().
                                SelectVaultLocationDialog.this.dialog.dismiss();
                                MediaSettingsFragment.scan(activity, false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }
    }

    @Override
    public AlertDialog create() {
        this.dialog = super.create();

        mountLocationsListView.setOnItemClickListener(this);

        // The list goes on the built dialog rather than the builder, after create() and before it
        // is shown.
        dialog.setView(mountLocationsListView);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissDialog(dialog);
            }
        });
        return dialog;
    }
}
