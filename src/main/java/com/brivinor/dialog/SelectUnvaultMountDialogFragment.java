/*
 * Picks where to unvault files and passes it to the subclass's unvaultFiles: the constructor uses
 * the only writable mount or the stored default path directly, and otherwise shows itself so
 * onCreateDialog builds the mount picker.
 */
package com.brivinor.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brivinor.lightspeed.App;
import com.brivinor.lightspeed.R;
import com.brivinor.settings.model.Settings;
import com.brivinor.storage.Storage;

import java.io.File;
import java.util.ArrayList;

public abstract class SelectUnvaultMountDialogFragment extends DialogFragment {



    public SelectUnvaultMountDialogFragment(FragmentManager fragmentManager) {
        ArrayList<File> mounts = Storage.getWritableMountFiles(App.getContext());

        // With exactly one writable mount no dialog appears; an empty string means no stored
        // default.
        if (mounts.size() == 1) {
            unvaultFiles(mounts.get(0));
        } else if (!Settings.getDefaultUnvaultMountPath().equals("")) {
            unvaultFiles(new File(Settings.getDefaultUnvaultMountPath()));
        }else if (fragmentManager!=null){
            this.show(fragmentManager, "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // R.string.always saves the chosen mount as default and R.string.this_time clears it; true
        // lets the positive button act without a row click.
        AlertDialog vaultLocationSelectionDialog = new SelectUnvaultMountDialogBuilder(
                getActivity(),
                Storage.getWritableMountFiles(getActivity()),
                R.string.always,
                R.string.this_time,
                true) {

            @Override
            public void onDismissDialog(DialogInterface dialog) {
            }

            @Override
            public void unvault(File mount) {
                unvaultFiles(mount);
            }
        }.create();

        return vaultLocationSelectionDialog;
    }

    public abstract void unvaultFiles(File vaultLocation);
}
