/*
 * Cancel listener for the ad consent revocation dialog; on cancel it only reads the fragment's
 * static companion and changes nothing else.
 */
package app.hilt.fragments;

import android.content.DialogInterface;

import com.brivinor.settings.AboutSettingsFragment;

public final class AboutCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        AboutSettingsFragment.Companion companion = AboutSettingsFragment.companion;
    }
}
