/*
 * Backs a list of vaults with a key-sorted SparseArray filled by an embedded VaultsLoader. When
 * the loader reports results, the adapter takes the delivered array and posts notifyDataSetChanged
 * through the empty view. Each getCount also posts a visibility update, so the empty view shows
 * only when no vault exists. setEmptyView must therefore be called before the list first asks for
 * a count or the loader first delivers.
 */
package com.brivinor.settings.views;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class VaultsAdapter extends BaseAdapter {

    private final Context context;
    final VaultsLoader vaultsLoader;
    private SparseArray<VaultItem> vaults;
    private View emptyView;

    public VaultsAdapter(Context context) {
        vaults = new SparseArray<>();
        this.context = context;

        vaultsLoader = new VaultsLoader(context) {
            @Override
            public void onVaultsLoaded(SparseArray<VaultItem> vaults) {
                // The loader passes its own array, which it clears and refills on every refresh,
                // so this field then shares that instance.
                VaultsAdapter.this.vaults = vaults;
                emptyView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        };
    }

    @Override
    public int getCount() {
        final int count = vaults.size();
        emptyView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility((count == 0) ? View.VISIBLE : View.GONE);
            }
        });
        return count;
    }

    @Override
    public VaultItem getItem(int position) {
        return vaults.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the vault keys, so positions follow ascending key order and getItemByID looks up
        // by the same key.
        return getVaults().keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VaultItemView view = (VaultItemView) convertView;
        if (view == null) {
            view = new VaultItemView(context);
        }

        VaultItem vaultItem = getItem(position);
        view.setTitle(vaultItem.password);
        view.setItemsInVault(vaultItem.size);
        view.setTag(vaultItem.id);

        return view;
    }

    public VaultItem getItemByID(int id) {
        return vaults.get(id);
    }

    public SparseArray<VaultItem> getVaults() {
        return vaults;
    }

    public void refreshVaults() {
        vaultsLoader.refreshVaults();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
