/*
 * Dialog button listener that starts vault tasks off the UI thread. Each click launches two
 * unjoined threads, one for vaultId and one for the offset id, with task type 0 in mode 0 and 1 in
 * any other mode; the pressed button is ignored.
 */
package app.hilt.fragments;

import android.content.DialogInterface;

import com.brivinor.settings.VaultsSettingsFragment;

public final class VaultsDialogClickListener implements DialogInterface.OnClickListener {
    public final VaultsSettingsFragment fragment;
    public final int vaultId;
    public final int mode;

    public VaultsDialogClickListener(VaultsSettingsFragment fragment, int vaultId, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.vaultId = vaultId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode){
            case 0 -> {
                VaultTaskRunnable backupRunnable = new VaultTaskRunnable(fragment, vaultId, 0);
                new Thread(backupRunnable).start();
                VaultTaskRunnable sqlBackupRunnable = new VaultTaskRunnable(fragment,
                        vaultId + 1_000_000, 0);
                new Thread(sqlBackupRunnable).start();
            }
            default -> {
                VaultTaskRunnable backupRunnable = new VaultTaskRunnable(fragment, vaultId, 1);
                new Thread(backupRunnable).start();
                VaultTaskRunnable sqlBackupRunnable = new VaultTaskRunnable(fragment,
                        vaultId + 1_000_000, 1);
                new Thread(sqlBackupRunnable).start();
            }
        }
    }
}
