/*
 * Shows the backup subscription plan and lets the user buy it or decline backup. The plan entry
 * comes from TagManagerHelper when the view is built, and the same entry is later used for the
 * price and the purchase. Several labels are overwritten asynchronously with tag values posted
 * back to the view. The fragment registers itself with WelcomeActivity in onAttach, so the
 * activity holds a reference to this page. updatePrice is public and also runs in onResume.
 */
package com.brivinor.welcome.pages;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velrenix.drive.DriveAccountManager;
import com.brivinor.billing.BillingResultObserver;
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper;
import com.brivinor.lightspeed.R;
import com.brivinor.store.Store;
import com.brivinor.welcome.WelcomeActivity;

/**
 * Asks user to select a plan.
 */
public class SyncSelectPlanFragment extends PageFragment {

    public static final String TAG = SyncSelectPlanFragment.class.getSimpleName();

    /**
     * Read in onCreateView and used afterwards by the subscribe button and updatePrice, so those
     * need onCreateView to have run first.
     */
    Store.CatalogEntry subscription;

    public static SyncSelectPlanFragment newInstance(int totalPages, int currentPage, boolean settingUp) {
        SyncSelectPlanFragment fragment = new SyncSelectPlanFragment();
        fragment.setArguments(buildBundle(R.string.online_backup, totalPages, currentPage, settingUp));
        return fragment;
    }

    /**
     * The listener may report off the UI thread, so the label update is posted to the view. An
     * empty tag value keeps the text the layout already has.
     */
    private void setText(final ViewGroup view, final int viewLabel, String tag) {
        TagManagerHelper.getValue(new TagManagerHelper.ResultListener<String>(String.class, tag) {
            @Override
            public void onResult(final String value) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!value.isEmpty())
                            ((TextView) view.findViewById(viewLabel)).setText(value);
                    }
                });
            }

        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((WelcomeActivity) activity).setSyncSelectPlanFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        final WelcomeActivity welcomeActivity = (WelcomeActivity) getActivity();
        welcomeActivity.getSupportActionBar().show();

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_sync_plan, container, false);

        subscription = TagManagerHelper.getSubscriptionItem();

        // With no trial days the trial label keeps its layout text. With daysTrial 14, for
        // example, 14 is formatted into the n_days_trial string.
        if(subscription.daysTrial > 0) {
            ((TextView)layout.findViewById(R.id.trial_period)).setText(
                    String.format(getActivity().getString(R.string.n_days_trial), subscription.daysTrial)
            );
        }

        setText(layout, R.id.subscription_title, "subscription_title");
        setText(layout, R.id.backup_item_title, "backup_item_title");
        setText(layout, R.id.backup_item_description, "backup_item_description");
        setText(layout, R.id.features_item_title, "features_item_title");
        setText(layout, R.id.features_item_description, "features_item_description");
        ((TextView) layout.findViewById(R.id.description)).setText(
                Html.fromHtml(getString(R.string.sync_description)));

        layout.findViewById(R.id.subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The source label passed to the store is "Welcome" during setup and "Backup
                // Settings" otherwise. The hosting activity must implement BillingResultObserver,
                // or the cast throws.
                Store.buyItem(getActivity(), subscription,
                        settingUp ? "Welcome" : "Backup Settings",
                        (BillingResultObserver) getActivity());
            }
        });

        // While onCreateView is still running, getView() returns null, so this call returns early
        // and the price is actually filled in onResume.
        updatePrice();

        /**
         * Allow it to not do backup
         */
        layout.findViewById(R.id.noSync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.verify_dont_backup_title)
                        .setMessage(R.string.verify_dont_backup_message)
                        .setPositiveButton(R.string.confirm_no_backup, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (settingUp) {
                                    // In setup this jumps straight to the final progress page. For
                                    // example, with totalPages 5 the progress page gets 4 pages in
                                    // total and is shown as the last one.
                                    welcomeActivity.stepFragment(UpgradeProgressFragment.newInstance(totalPages - 1), UpgradeProgressFragment.TAG);
                                } else {
                                    getActivity().finish();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });

                // The dialog is skipped if the activity is already finishing, because showing a
                // dialog on a closing window can fail.
                if(!getActivity().isFinishing())
                    builder.show();
                /**
                 * Log out of the Drive account.
                 */
                DriveAccountManager.logout(getContext());
            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePrice();
    }

    /**
     * Returns without changes until the view exists and the store has a formatted price. The
     * per-month label is only revealed once a price is shown.
     */
    public void updatePrice() {
        ViewGroup layout = (ViewGroup) getView();
        if(layout == null || subscription.priceFormatted == null)
            return;
        ((TextView) layout.findViewById(R.id.price)).setText(subscription.priceFormatted);
        layout.findViewById(R.id.perMo).setVisibility(View.VISIBLE);
    }
}
