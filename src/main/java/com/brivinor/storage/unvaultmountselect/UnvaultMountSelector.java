/*
 * Chooses the mount for unvaulting as soon as it is constructed. One writable mount is used
 * directly; otherwise the saved default is used; otherwise the user is asked through a dialog
 * fragment. unvaultFiles may run inside this constructor, before a subclass's own fields are
 * initialized.
 */
package com.brivinor.storage.unvaultmountselect;

import androidx.fragment.app.FragmentManager;

import com.brivinor.lightspeed.App;
import com.brivinor.settings.model.Settings;
import com.brivinor.storage.Storage;

import java.io.File;
import java.util.ArrayList;

public abstract class UnvaultMountSelector {

    public UnvaultMountSelector(FragmentManager fragmentManager) {
        ArrayList<File> writableMounts = Storage.getWritableMountFiles(App.getContext());

        if (writableMounts.size() == 1) {
            unvaultFiles(writableMounts.get(0));
        } else {
            if (!Settings.getDefaultUnvaultMountPath().equals("")) {
                unvaultFiles(new File(Settings.getDefaultUnvaultMountPath()));
            } else if (fragmentManager != null) {
                SelectUnvaultMountDialogFragment.showDialog(fragmentManager, this);
            }
        }
    }

    public abstract void unvaultFiles(File mountPoint);
}
