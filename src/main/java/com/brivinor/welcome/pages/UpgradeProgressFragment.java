/*
 * Shows the progress of the upgrade and import steps reported by Scanners through the
 * UpgradeProgressListener callback. Each report is posted to the UI thread. It updates the step
 * text, an optional time-remaining row, and the activity's action bar subtitle and progress bar.
 * Step 3 hands control to the activity's openVaulty. The view fields are set in onCreateView, and
 * reports that arrive before then are dropped.
 */
package com.brivinor.welcome.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivinor.lightspeed.R;
import com.brivinor.lightspeed.Scanners;
import com.brivinor.welcome.WelcomeActivity;

public class UpgradeProgressFragment extends PageFragment implements Scanners.UpgradeProgressListener {

    public static final String TAG = UpgradeProgressFragment.class.getSimpleName();

    private TextView currentStep;
    private TextView time;
    private TextView timeUnitsLabel;
    private View timeContainer;
    /**
     * Mirrors whether the time row has been shown by this class, so visibility changes only happen
     * on a transition.
     */
    private boolean visible = false;

    public static UpgradeProgressFragment newInstance(int totalPages) {
        UpgradeProgressFragment instance = new UpgradeProgressFragment();
        // The page is always placed last: currentPage is totalPages - 1 and settingUp is true.
        instance.setArguments(buildBundle(R.string.upgrading, totalPages, totalPages - 1, true));
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration also happens in onAttach and onCreateView, so the listener is registered at
        // each of these lifecycle points.
        Scanners.registerUpgradeProgressListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Scanners.registerUpgradeProgressListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setProgressBarVisibility(true);
        getActivity().setProgressBarIndeterminate(true);

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_upgrade_progress, container, false);
        currentStep = ((TextView) layout.findViewById(R.id.currentStep));
        time = (TextView) layout.findViewById(R.id.time);
        timeUnitsLabel = (TextView) layout.findViewById(R.id.timeUnitsLabel);
        timeContainer = layout.findViewById(R.id.timeContainer);
        Scanners.registerUpgradeProgressListener(this);
        return layout;
    }

    @Override
    public void onUpdateProgress(final int step, final int totalCount, final int currentCount, final int etaSeconds) {
        // All UI work happens inside this runnable because the callback may arrive on another
        // thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WelcomeActivity welcomeActivity = (WelcomeActivity) UpgradeProgressFragment.this.getActivity();
                // The fragment may be detached by the time the runnable runs, and then nothing is
                // updated.
                if (welcomeActivity == null)
                    return;
                switch (step) {
                    case 1:
                        currentStep.setText(R.string.version_upgrade_import_step_moving_files);
                        break;
                    case 0:
                        if (visible) {
                            timeContainer.setVisibility(View.GONE);
                            visible = false;
                        }
                        break;
                    case 2:
                        currentStep.setText(R.string.importing_old_media);
                        // An ETA under one second hides the time row instead of showing 0.
                        if (etaSeconds < 1) {
                            if (visible) {
                                timeContainer.setVisibility(View.GONE);
                                visible = false;
                            }
                        } else {
                            if (!visible) {
                                timeContainer.setVisibility(View.VISIBLE);
                                visible = true;
                            }
                            // Less than 2 minutes, in seconds.
                            if (etaSeconds < 120) {
                                time.setText(String.format("%d", etaSeconds));
                                timeUnitsLabel.setText(R.string.seconds);
                            } else {
                                time.setText(String.format("%d", etaSeconds / 60));
                                timeUnitsLabel.setText(R.string.minutes);
                            }
                        }
                        break;
                    case 3:
                        welcomeActivity.openVaulty();
                        break;
                }
                welcomeActivity.setSupportProgressBarIndeterminate(false);
                welcomeActivity.getSupportActionBar().setSubtitle(currentCount + "/" + totalCount);
                // The ratio is scaled to 0 to 10000, the progress range of the activity progress
                // bar; 25 of 100 gives 2500. If both counts are 0, the float division gives NaN,
                // which casts to 0.
                welcomeActivity.setSupportProgress((int) (((float) currentCount / (float) totalCount) * 10000));
            }
        };
        // The time view doubles as the posting target, so updates before onCreateView are
        // discarded.
        if(time != null)
            time.post(runnable);
    }
}
