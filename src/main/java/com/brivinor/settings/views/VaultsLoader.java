/*
 * Builds the vault list by merging cursor rows from a CursorLoader with vaults kept in Settings,
 * and hands the result to the subclass through onVaultsLoaded. Each refresh clears one shared
 * array, adds database vaults with their counts, then overlays the preference entries. The same
 * array instance is reported each time.
 */
package com.brivinor.settings.views;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.brivinor.data.ContentManager;
import com.brivinor.settings.model.Settings;

public abstract class VaultsLoader implements Loader.OnLoadCompleteListener<Cursor> {

    private final CursorLoader mVaultsLoader;
    private final SparseArray<VaultItem> vaults = new SparseArray<>();
    Cursor cData = null;

    public VaultsLoader(Context context) {
        mVaultsLoader = ContentManager.loadVaultIds(context, 12, this);
    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        // Closing the previous cursor before keeping the new one leaves at most one cursor open.
        if (loader == mVaultsLoader) {
            if (cData != null) {
                cData.close();
            }
            cData = data;
            refreshVaults();
        }
    }

    public void refreshVaults() {
        vaults.clear();
        loadDBVaultData();
        loadPreferenceVaultData();
        onVaultsLoaded(vaults);
    }

    private void loadDBVaultData() {
        // Before the first load completes, only preference vaults are listed.
        if (cData == null) {
            return;
        }

        cData.moveToFirst();
        while (!cData.isAfterLast()) {
            int collection = cData.getInt(cData.getColumnIndex("collection"));
            // Rows whose collection is zero or negative are skipped; for example, collection 3
            // with _count 5 becomes key 3 with size 5.
            if (collection > 0) {
                VaultItem vaultItem = new VaultItem(collection);
                vaultItem.size = cData.getInt(cData.getColumnIndex("_count"));
                vaults.put(collection, vaultItem);
            }
            cData.moveToNext();
        }
    }

    private void loadPreferenceVaultData() {
        SparseArray<String> preferencesVaults = Settings.getVaults();
        for (int i = 0; i < preferencesVaults.size(); i++) {
            int key = preferencesVaults.keyAt(i);
            VaultItem vaultItem = vaults.get(key);
            if (vaultItem == null) {
                vaultItem = new VaultItem(key, preferencesVaults.get(key));
                vaults.put(key, vaultItem);
            } else {
                // A key found in both sources keeps its database size and takes the stored
                // password.
                vaultItem.password = preferencesVaults.valueAt(i);
                vaults.put(key, vaultItem);
            }
        }
    }

    public abstract void onVaultsLoaded(SparseArray<VaultItem> vaults);
}
