/*
 * Lets the user choose whether backup sync needs Wi-Fi, saves the choice and moves to the upgrade
 * progress page. The radio group starts from the stored setting. Saving happens on a background
 * thread, followed by a content change notification, while navigation happens at once.
 */
package com.brivinor.welcome.pages;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivinor.data.Provider;
import com.brivinor.lightspeed.R;
import com.brivinor.settings.model.Settings;
import com.brivinor.welcome.WelcomeActivity;

public class SyncSettingsFragment extends PageFragment {

    public static final String TAG = SyncSettingsFragment.class.getSimpleName();

    public static SyncSettingsFragment newInstance(int totalPages, int currentPage) {
        SyncSettingsFragment fragment = new SyncSettingsFragment();
        fragment.setArguments(buildBundle(R.string.online_backup, totalPages, currentPage, false));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_sync_settings, container, false);

        final RadioGroup wifi = (RadioGroup) layout.findViewById(R.id.wifiOrMobile);

        // The preselection goes by position (child 1), while saving compares against
        // R.id.wifiOnly, so child 1 in the layout must be the wifiOnly button.
        if(Settings.getSyncRequireWifi())
            ((RadioButton) wifi.getChildAt(1)).setChecked(true);

        ((Button) layout.findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean requiresWifi = wifi.getCheckedRadioButtonId() == R.id.wifiOnly;
                // The resolver is taken on the UI thread, while the fragment still has an
                // activity, and the background thread then uses only that reference.
                final ContentResolver resolver = getActivity().getContentResolver();
                /**
                 * Save the setting on a background thread.
                 */
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Settings.setSyncRequireWifi(requiresWifi);
                        /**
                         * Notify observers that the settings changed.
                         */
                        resolver.notifyChange(Provider.getContentUri(), null);
                    }
                }).start();
                ((WelcomeActivity) getActivity()).stepFragment(UpgradeProgressFragment.newInstance(totalPages), UpgradeProgressFragment.TAG);
            }
        });

        return layout;
    }
}
