/*
 * A welcome flow for sync setup whose first page depends on the subscription state. Without a
 * backup subscription, and with free cloud disabled, it runs three steps that start on a plan
 * page: SyncSelectPlanFragment or SellBackupFragment, chosen by a Tag Manager flag. Otherwise it
 * calls setSubscribing and runs two steps that start at login selection. onCreate captures the
 * optional source-feature extra, and a single registered listener is notified from
 * onActivityResult.
 */
package com.brivinor.welcome;

import android.content.Intent;
import android.os.Bundle;

import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper;
import com.brivinor.lightspeed.Config;
import com.brivinor.permission.OnRequestPermissionsResultListener;
import com.brivinor.permission.OnRequestPermissionsResultObservable;
import com.brivinor.settings.ActivityUtils;
import com.brivinor.settings.model.Settings;
import com.brivinor.store.SellBackupFragment;
import com.brivinor.store.Store;
import com.brivinor.welcome.pages.SelectSyncLoginFragment;
import com.brivinor.welcome.pages.SyncSelectPlanFragment;

public class SyncSetupActivity extends WelcomeActivity implements OnRequestPermissionsResultObservable {
    public static final String EXTRA_SOURCE_FEATURE = "extra_source_feature";

    /**
     * Step counts are passed both to setTotalPages and to the first fragment.
     */
    public static int STEPS_JUST_SYNC_SUBSCRIBED = 2;

    public static int STEPS_JUST_SYNC = 3;

    private OnRequestPermissionsResultListener onRequestPermissionsResultListener;
    /**
     * Keeps "none" when the intent has no EXTRA_SOURCE_FEATURE.
     */
    public String sourceFeature = "none";

    private boolean isResuming = false;
    /**
     * Nothing in this class assigns true to loggingOut, so onPause here always records the
     * last-open time.
     */
    private boolean loggingOut = false;

    @Override
    public void showFirstPage() {
        if (!Store.hasBackupSubscription(this) && !Config.ENABLE_FREE_CLOUD) {
            setTotalPages(STEPS_JUST_SYNC);
            if (showOldSubscribePage()) {
                stepFragment(SyncSelectPlanFragment.newInstance(STEPS_JUST_SYNC, 0, false), "SyncSelectPlanFragment", false);
            }
            else {
                // Both plan fragments use the same tag, so a lookup by "SyncSelectPlanFragment"
                // finds whichever one was shown.
                stepFragment(SellBackupFragment.newInstance(STEPS_JUST_SYNC, 0, false), "SyncSelectPlanFragment", false);
            }
        }
        else {
            setTotalPages(STEPS_JUST_SYNC_SUBSCRIBED);
            setSubscribing();
            stepFragment(SelectSyncLoginFragment.newInstance(STEPS_JUST_SYNC_SUBSCRIBED, 0), "SelectSyncLoginFragment", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A listener must be registered before any activity result arrives, or this call throws.
        onRequestPermissionsResultListener.onRequestPermissionsResult();
        Settings.setLastOpen(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!loggingOut) {
            Settings.setLastOpen(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resumes after the first recheck vault access, and the activity closes when the
        // check returns true.
        if (isResuming && ActivityUtils.checkVaultAccess(this, Settings.getCurrentCollectionId())) {
            finish();
        }
        isResuming = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isResuming = false;
        if (getIntent().hasExtra(EXTRA_SOURCE_FEATURE)) {
            sourceFeature = getIntent().getStringExtra(EXTRA_SOURCE_FEATURE);
        }
    }

    private boolean showOldSubscribePage() {
        // Reads the flag with a blocking call, falling back to false.
        return TagManagerHelper.getBooleanBlocking("show_old_subscribe_page", 0L, false);
    }

    @Override
    public void registerOnRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
        // Keeps one listener only; each registration replaces the one before.
        this.onRequestPermissionsResultListener = listener;
    }
}
