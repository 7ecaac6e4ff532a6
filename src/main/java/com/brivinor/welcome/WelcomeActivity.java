/*
 * Hosts the first-run setup wizard, where each page is a fragment swapped into one container by
 * stepFragment. Pages call back into the activity to advance, to change the page count, to mark a
 * subscription in progress, or to finish into LoginActivity. onCreate starts a billing inventory
 * query. Its result arrives in onQueryInventoryFinished, which loads store prices, may shorten the
 * step counts, and refreshes the plan fragment registered through setSyncSelectPlanFragment. A
 * result for request code 9521 is passed to the visible page; on success, sync is set up for the
 * signed-in account, and when subscribing the wizard moves on to sync settings.
 */
package com.brivinor.welcome;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.easytracker.AnalyticsTrackedActivity;
import com.velrenix.SyncAdapter;
import com.velrenix.drive.DriveAccountManager;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.brivinor.analytics.AnalyticsAppSpeed;
import com.brivinor.billing.BillingController;
import com.brivinor.lightspeed.R;
import com.brivinor.login.LoginActivity;
import com.brivinor.main.VaultToolbar;
import com.brivinor.settings.model.Settings;
import com.brivinor.store.Store;
import com.brivinor.welcome.pages.SetPasswordFragment;
import com.brivinor.welcome.pages.SyncSelectPlanFragment;
import com.brivinor.welcome.pages.SyncSettingsFragment;
import com.brivinor.welcome.pages.UpgradeProgressFragment;

public class WelcomeActivity extends AnalyticsTrackedActivity implements IabHelper.QueryInventoryFinishedListener {

    /**
     * Step counts that pages read when sizing the wizard. They are static and mutable:
     * onQueryInventoryFinished lowers the last two by one, so STEPS_WITH_PASSWORD goes from 4 to 3
     * and STEPS_NO_PASSWORD from 2 to 1 once a backup subscription is found.
     */
    public static int STEPS_ALREADY_HAS_PASSWORD = 1;
    public static int STEPS_NO_PASSWORD = 2;
    public static int STEPS_WITH_PASSWORD = 4;

    private VaultToolbar toolbar;
    /**
     * Page count for this instance. It starts at STEPS_WITH_PASSWORD's value when the instance is
     * created, setTotalPages can replace it, and it is lowered together with the static counts.
     */
    private int totalPages = STEPS_WITH_PASSWORD;
    /**
     * Set by setSubscribing; when true, a successful 9521 result advances to SyncSettingsFragment.
     */
    private boolean subscribing = false;

    private SyncSelectPlanFragment syncSelectPlanFragment;

    /**
     * Static, so the step counts are lowered at most once per process, even if the activity is
     * recreated and the inventory query finishes again.
     */
    private static boolean backupStepsRemoved = false;


    /**
     * Posts the request to the view's queue with a 200 ms delay instead of showing the keyboard at
     * once; the captured activity supplies the input method service when the request runs.
     */
    public static void showKeyboard(final ComponentActivity activity, final View view) {

        view.postDelayed(new Runnable() {
            @Override
            public void run() {

                InputMethodManager inputMethodManager=(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }


    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public static void hideKeyboard(ComponentActivity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(activity.getCurrentFocus()!=null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {

        // A failed query leaves both the prices and the step counts untouched.
        if (result.isFailure()) {
            return;
        }

        // The first time a backup subscription is seen, one step is removed from each shared count
        // and from this instance's total.
        if(Store.hasBackupSubscription(this) && !backupStepsRemoved) {
            backupStepsRemoved = true;
            STEPS_NO_PASSWORD--;
            STEPS_WITH_PASSWORD--;
            totalPages--;
        }

        Store.loadPrices(inv);
        // The plan fragment is refreshed only while attached; onResume also calls updatePrice, so
        // a fragment attached later still gets the prices.
        if(syncSelectPlanFragment!=null && syncSelectPlanFragment.isAdded()){
            syncSelectPlanFragment.updatePrice();
        }
    }


    public void showFirstPage() {
        stepFragment(SetPasswordFragment.newInstance(0, 0), "SetPasswordFragment", false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        // Starts the inventory query early; its result comes back through
        // onQueryInventoryFinished.
        BillingController.updateInventoryAsync(this);

        setContentView(R.layout.activity_welcome);
        toolbar = (VaultToolbar)findViewById(R.id.toolbar);
        // A failure to install the toolbar as the action bar is swallowed; the toolbar is still
        // configured and hidden below.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable t) {

        }
        toolbar.enableCustomView();
        toolbar.hide();

        // The first page is shown without animation, so it is not put on the back stack, and Back
        // from it leaves the activity.
        showFirstPage();
        // Every push or pop hides the progress bar and clears the toolbar subtitle.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setSupportProgressBarVisibility(false);
                toolbar.setSubtitle("");
            }
        });
    }



    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 9521:

                // The result is forwarded to the visible page before the activity acts on it.
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.onActivityResult(requestCode, resultCode, data);
                }

                if(resultCode == RESULT_OK) {
                    new DriveAccountManager.SilentAuth(this) {
                        @Override
                        public void success(final GoogleSignInAccount signInAccount) {

                            // Sync setup runs on a new thread once silent sign-in reports an
                            // account.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final Account account = signInAccount.getAccount();
                                    SyncAdapter.setup(WelcomeActivity.this, account);
                                    SyncAdapter.onActivityForResult(WelcomeActivity.this, requestCode, resultCode, data);
                                    SyncAdapter.initiateAuthorization(WelcomeActivity.this);
                                }
                            }).start();
                        }
                    };
                }

                // If the user was subscribing we step forward to the SyncSettingsFragment if they have authenticated their account.
                if(resultCode == RESULT_OK && subscribing) {
                    // Shown as the last page: with 4 total pages it gets current page 3.
                    stepFragment(SyncSettingsFragment.newInstance(totalPages, totalPages - 1), "SyncSettingsFragment");
                }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(syncSelectPlanFragment!=null && syncSelectPlanFragment.isAdded()){
            syncSelectPlanFragment.updatePrice();
        }
        // Stops the setup-start timing each time the activity resumes.
        AnalyticsAppSpeed.stopTiming(this, AnalyticsAppSpeed.KEY_START_SETUP);
    }


    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }


    /**
     * With animation true, slide animations are used and a back stack entry is added, so Back
     * returns to the previous page; with false, the page fades in and no entry is added. replace
     * removes whatever page is in the container. commitAllowingStateLoss lets this run after state
     * is saved, such as from onActivityResult, but the change can then be lost if the activity is
     * restored.
     */
    public void stepFragment(Fragment fragment, String tag, boolean animation) {

        FragmentTransaction transaction  = getSupportFragmentManager().beginTransaction();

        if(animation) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                    R.anim.slide_in_left, R.anim.slide_out_left);
            transaction.addToBackStack(null);

        } else {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }

        transaction.replace(R.id.fragmentContainer, fragment, tag);
        transaction.commitAllowingStateLoss();
    }


    public void stepFragment(Fragment fragment, String tag) {
        stepFragment(fragment, tag, true);
    }


    public void setSubscribing() {
        subscribing = true;
    }


    /**
     * Records the version and clears the first-run flags, then opens LoginActivity only while
     * visible; the activity finishes either way.
     */
    public void openVaulty() {

        Settings.updateVersionNumber();
        Settings.setShowOldUserBackupSetupScreen(false);
        Settings.setDoFirstRunWizard(false);
        if(isVisible()) {
            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
        }
        finish();
    }


    public void displayUpgradeProgress(int totalPages, boolean setting) {
        stepFragment(UpgradeProgressFragment.newInstance(0), "UpgradeProgressFragment");
    }


    public void setSyncSelectPlanFragment(SyncSelectPlanFragment fragment) {
        syncSelectPlanFragment = fragment;
    }


    /**
     * Looks up the fragment whose tag matches the name of the newest back stack entry. With an
     * empty back stack, lastIndex is -1, so the lookup throws and is caught. When no fragment is
     * found, it falls back to the first fragment the manager holds.
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int lastIndex = fragmentManager.getBackStackEntryCount() - 1;
        Fragment fragment;
        try {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(lastIndex);
            String fragmentTag = entry.getName();
            fragment = fragmentManager.findFragmentByTag(fragmentTag);
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            fragment = null;
        }
        if(fragment == null) {
            fragment = fragmentManager.getFragments().get(0);
        }

        return fragment;
    }
}
