/*
 * Click listener that opens the add-vault dialog on the given vaults settings fragment; the stored
 * mode selects a branch, but every mode value, 0 or otherwise, calls showAddVaultDialog.
 */
package app.hilt.fragments;

import android.view.View;

import com.brivinor.settings.VaultsSettingsFragment;

public final class VaultsButtonClickListener implements View.OnClickListener {
    public final VaultsSettingsFragment fragment;
    public final int mode;

    public VaultsButtonClickListener(VaultsSettingsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0 -> fragment.showAddVaultDialog();
            default -> fragment.showAddVaultDialog();
        }
    }
}
