package com.brivinor.settings;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The views of fragment_vaults_settings, found by VaultsSettingsFragment.onCreateView.
 */
public final class VaultsSettingsBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final LinearLayout layout;
    public final FloatingActionButton fab;
    public final Button button;
    public final ListView list;

    public VaultsSettingsBinding(CoordinatorLayout rootView, LinearLayout layout,
            FloatingActionButton fab, Button button, ListView list) {
        this.rootView = rootView;
        this.layout = layout;
        this.fab = fab;
        this.button = button;
        this.list = list;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
