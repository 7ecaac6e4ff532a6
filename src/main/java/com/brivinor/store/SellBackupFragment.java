/*
 * A welcome-flow page that sells an online backup subscription. It shows the trial length and the
 * price of the subscription entry from TagManagerHelper, and starts a purchase when the button is
 * clicked. A ViewAnimator cycles through five statistic panels on a timer. The host must be a
 * WelcomeActivity, which this page registers with on attach, and a BillingResultObserver. The
 * price text is refreshed on every resume, and onDestroyView cancels the timer that view creation
 * started.
 */
package com.brivinor.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.tagmanager.Container;
import com.brivinor.billing.BillingResultObserver;
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper;
import com.brivinor.lightspeed.R;
import com.brivinor.store.views.ScareStatsView;
import com.brivinor.welcome.WelcomeActivity;
import com.brivinor.welcome.pages.SyncSelectPlanFragment;

import java.util.Timer;
import java.util.TimerTask;

public class SellBackupFragment extends SyncSelectPlanFragment {
    Button subscribeButton;
    Store.CatalogEntry subscription;
    private Timer switcherTimer;

    public SellBackupFragment() {
    }

    /**
     * buildBundle from the parent page stores the title resource, step position and settingUp flag
     * that the purchase label later reads.
     */
    public static SellBackupFragment newInstance(int currentStep, int totalSteps, boolean
            settingUp) {
        SellBackupFragment fragment = new SellBackupFragment();
        Bundle bundle = buildBundle(R.string.online_backup, currentStep, totalSteps, settingUp);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((WelcomeActivity)activity).setSyncSelectPlanFragment(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((WelcomeActivity)getActivity()).getSupportActionBar().hide();
        ViewGroup result = (ViewGroup)inflater.inflate(R.layout.fragment_subscribe, container,
                false);
        subscription = TagManagerHelper.getSubscriptionItem();

        // With no trial days the subtitle keeps its layout text; otherwise the day count fills
        // n_days_trial, e.g. 7 gives that string with 7 in it.
        if (subscription.daysTrial > 0) {
            TextView view = (TextView)result.findViewById(R.id.subtitle);
            view.setText(
                    String.format(
                            getActivity().getString(R.string.n_days_trial),
                            subscription.daysTrial));
        }

        subscribeButton = (Button)result.findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase is labelled "Welcome" during setup and "Backup Settings" otherwise;
                // the host activity receives the billing result, so it must implement
                // BillingResultObserver.
                Store.buyItem(
                        getActivity(),
                        subscription,
                        settingUp ? "Welcome" : "Backup Settings",
                        (BillingResultObserver)getActivity());
            }
        });
        updatePrice();
        setupSwitcher(result);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // By onResume the view exists, so the button text is refreshed each time the page returns
        // to the foreground.
        updatePrice();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further switches being posted to a discarded view; setting null makes a
        // repeated call harmless.
        if (switcherTimer != null) {
            switcherTimer.cancel();
            switcherTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void updatePrice() {
        ViewGroup view = (ViewGroup)getView();
        // getView() is null before the view is created and after it is destroyed, so there is
        // nothing to update.
        if (view == null)
            return;

        // A null price leaves the button with its layout text rather than blank.
        if (subscription.priceFormatted != null)
            ((Button)view.findViewById(R.id.subscribeButton)).setText(subscription.priceFormatted);
    }

    private void setText(ViewGroup container, Container gtmContainer, int resId, String tag) {
        String value = gtmContainer.getString(tag);
        if (value != "")
            ((TextView)container.findViewById(resId)).setText(value);
    }

    private void setupSwitcher(View view) {
        final ViewAnimator switcher = (ViewAnimator) view.findViewById(R.id.statsSwitcher);
        switcher.addView(new ScareStatsView(getActivity(), "113 phones", "are lost or stolen every minute."));
        switcher.addView(new ScareStatsView(getActivity(), "70 million", "phones lost each year, with only 7% recovered."));
        switcher.addView(new ScareStatsView(getActivity(), "43%", "of data lost is due to hardware failure."));
        switcher.addView(new ScareStatsView(getActivity(), "1 in 5", "people feel they have had their privacy violated on their phone."));
        switcher.addView(new ScareStatsView(getActivity(), "96%", "of lost smartphones are accessed by the finders of the devices."));

        // Each switch fades the old panel out and the new one in.
        switcher.setInAnimation(getActivity(), R.anim.fade_in);
        switcher.setOutAnimation(getActivity(), R.anim.fade_out);

        // The timer runs in the background; switching is posted to the view's thread
        Timer t = new Timer();
        // Kept in a field so onDestroyView can cancel it; each onCreateView starts a new Timer.
        switcherTimer = t;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                switcher.post(new Runnable() {
                    @Override
                    public void run() {
                        // showNext wraps from the last child back to the first, so the five panels
                        // repeat for as long as the timer runs.
                        switcher.showNext();
                    }
                });
            }
        };

        // Start after 5s. Show next every 5s
        t.schedule(task, 5000, 5000);

    }
}
