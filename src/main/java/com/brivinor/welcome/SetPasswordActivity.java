/*
 * Runs the welcome flow for setting a password. If one is already set, the flow has four steps and
 * starts by verifying it; otherwise it has three steps and starts with login type selection. On
 * each resume after the first since onCreate, the activity finishes when
 * ActivityUtils.checkVaultAccess returns true. It also finishes as soon as upgrade progress is
 * reported.
 */
package com.brivinor.welcome;

import android.os.Bundle;

import com.brivinor.settings.ActivityUtils;
import com.brivinor.settings.model.Settings;
import com.brivinor.welcome.pages.SelectLoginTypeFragment;
import com.brivinor.welcome.pages.VerifyExistingPasswordFragment;

public class SetPasswordActivity extends WelcomeActivity {
    public static int STEPS_JUST_SET = 3;
    public static int STEPS_VERIFY_SET = 4;

    private boolean isResuming = false;
    private boolean loggingOut = false;

    @Override
    public void showFirstPage() {
        getSupportActionBar().show();
        if (Settings.isPasswordSet()) {
            setTotalPages(STEPS_VERIFY_SET);
            stepFragment(VerifyExistingPasswordFragment.newInstance(STEPS_VERIFY_SET),
                    "VerifyExistingPasswordFragment", false);
        } else {
            setTotalPages(STEPS_JUST_SET);
            stepFragment(SelectLoginTypeFragment.newInstance(STEPS_JUST_SET, 0, false),
                    "SelectLoginTypeFragment", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The last-open time is recorded on every pause unless loggingOut is true.
        if (!loggingOut) {
            Settings.setLastOpen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate is skipped, so the access check runs only when the user
        // returns to this activity.
        if (isResuming) {
            if (ActivityUtils.checkVaultAccess(this, Settings.getCurrentCollectionId())) {
                finish();
            }
        }
        isResuming = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isResuming = false;
    }

    @Override
    public void displayUpgradeProgress(int progress, boolean show) {
        finish();
    }
}
