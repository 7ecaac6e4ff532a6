/*
 * Handles clicks on the about screen's preferences. A nonzero mode navigates to the autocomplete
 * dialog whatever preference was clicked. Mode 0 dispatches on the preference key: it opens web
 * pages in a viewer activity, or shows the ad consent dialog or the email dialog. Returning true
 * marks the click handled; false leaves it to the preference's default handling.
 */
package app.hilt.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;

import com.brivinor.R;
import com.brivinor.settings.AboutSettingsFragment;

public final class AboutPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final AboutSettingsFragment fragment;
    public final int mode;

    public AboutPreferenceClickListener(AboutSettingsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Mode is fixed per instance, so one listener object serves either navigation or key
        // dispatch, never both.
        if(mode != 0) {
            AboutSettingsFragment.Companion companion = AboutSettingsFragment.companion;
            NavController navController =
                    NavHostFragment.findNavController(fragment);
            navController.navigate(R.id.action_aboutSettingsFragment_to_autocompleteDialog, null, null);
            return true;
        }
        else {
            AboutSettingsFragment.Companion companion = AboutSettingsFragment.companion;
            Intent i;
            String key = preference.getKey();
            // A preference without a key is left unhandled.
            if(key == null) return false;
            switch (key) {
                case "beta_invite" -> {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.medialocker"));
                    // FLAG_ACTIVITY_NO_HISTORY keeps the opened activity out of the back stack
                    // once the user leaves it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    fragment.startActivity(i);
                    return true;
                }
                case "privacy_policy" -> {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://media-locker.example/privacy-policy"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    fragment.startActivity(i);
                    return true;
                }
                case "ad_consent_revocation" -> {
                    // The dialog needs an attached fragment with a view, since requireContext
                    // throws when detached; the click still counts as handled when the dialog is
                    // skipped.
                    if (fragment.isAdded() && fragment.getView() != null) {
                        new AlertDialog.Builder(fragment.requireContext())
                                .setMessage(2132017186)
                                .setPositiveButton(2132017185, new DialogDismissListener(0,
                                        fragment))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setOnCancelListener(new AboutCancelListener())
                                .show();
                    }
                    return true;
                }
                case "email_us" -> {
                    // Passes the fragment's context to the companion's email dialog; that context
                    // is null if the fragment is detached.
                    AboutSettingsFragment.companion.writeEmailDialog(fragment.getContext());
                    return true;
                }
                case "more_apps" -> {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    fragment.startActivity(i);
                    return true;
                }
            }
        }
        // Reached only in mode 0 when the key matches none of the cases above.
        return false;
    }
}
