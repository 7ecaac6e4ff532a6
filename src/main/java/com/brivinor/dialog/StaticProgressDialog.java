/*
 * Keeps a stack of progress requests and shows the newest active one in a single shared
 * ProgressDialog attached to the most recently resumed activity. Callers build a
 * ProgressDialogDetails, fill it in and call update(), which puts it at the front of the queue and
 * redraws the shared dialog on the activity's UI thread. Calling close() on a request marks it
 * inactive, so the next active request is shown, or the dialog is cancelled once none is left.
 * Activities call onResume so the dialog can be rebuilt inside the visible one. Each update also
 * arms a timer that drops the request from the queue after DIALOG_TIMEOUT.
 */
package com.brivinor.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.android.easytracker.AnalyticsTrackedActivity;
import com.brivinor.lightspeed.App;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A Progress Dialog class that can handle multiple dialogs at the same time,
 * persistent across Activities.
 */
public class StaticProgressDialog {

    /**
     * Forcefully close the progress dialogs after a given timeout.
     */
    private static final long DIALOG_TIMEOUT = 40 * 1000L;

    /**
     * The text passed here becomes the dialog's title, not its body; setMessage on the returned
     * details fills the body.
     */
    public static ProgressDialogDetails build(boolean indeterminate, String message) {
        return new ProgressDialogDetails(message, indeterminate);
    }

    /**
     * The resource id is resolved through the application context, so a request can be built
     * before any activity is known.
     */
    public static ProgressDialogDetails build(boolean indeterminate, int message) {
        String text = App.getContext().getString(message);
        return new ProgressDialogDetails(text, indeterminate);
    }

    /**
     * Queue to keep track of all dialog requests. New requests are pushed to the
     * front, so the most recently added one is shown first.
     */
    private final static LinkedBlockingDeque<ProgressDialogDetails> dialogQueue = new LinkedBlockingDeque<>();

    /**
     * The single progress dialog reserved to show any of the requests, sequentially.
     */
    private volatile static AtomicReference<ProgressDialog> lastProgressDialog = new AtomicReference<>(null);

    /**
     * The activity where the last progress was displayed (or attempted to be shown).
     */
    private volatile static WeakReference<AnalyticsTrackedActivity> lastActivity = new WeakReference<>(null);

    private final static boolean cancelable = true;

    /**
     * The activity is held weakly so a finished activity is not kept alive. Because it differs
     * from the current dialog's owner, the refresh makes getProgressDialog build a new dialog
     * inside this activity.
     */
    public static void onResume(final AnalyticsTrackedActivity activity) {
        lastActivity = new WeakReference<>(activity);
        updateDialog();
    }

    /**
     * The listener goes only onto the dialog that exists now; a dialog rebuilt later for another
     * activity does not carry it.
     */
    public static void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        ProgressDialog dialog = getProgressDialog();
        dialog.setOnDismissListener(listener);
    }

    /**
     * A null request means the queue has no active entry, so the shared dialog is closed. Nothing
     * is shown while no visible activity is known; the next onResume shows it.
     */
    private static void updateDialog(final ProgressDialogDetails details) {
        if (details != null) {
            final AnalyticsTrackedActivity activity = lastActivity.get();
            if (activity == null || !activity.isVisible()) {
                // we cannot show a dialog when we have no active activity...
                return;
            }
            // Dialog work is posted to the UI thread. The active flag is checked again inside
            // because the request may be closed between posting and running.
            activity.runOnUiThread(() -> {
                ProgressDialog dialog = getProgressDialog();
                if (dialog != null && details.active.get()) {
                    Activity ownerActivity = dialog.getOwnerActivity();
                    // Switching between spinner and bar is done by closing the showing dialog and
                    // letting getProgressDialog build a fresh one, rather than restyling a dialog
                    // that is already on screen.
                    if (dialog.isShowing() && dialog.isIndeterminate() != details.indeterminate) {
                        close();
                        dialog = getProgressDialog();
                    }
                    dialog.setMessage(details.message);
                    dialog.setTitle(details.title);
                    dialog.setMax(details.total.get());
                    dialog.setProgress(details.progress.get());
                    dialog.setIndeterminate(details.indeterminate);
                    if (details.indeterminate) {
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    } else {
                        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    }
                    dialog.setCancelable(cancelable);

                    if (!ownerActivity.isFinishing()) {
                        dialog.show();
                    }
                }
                // If this request was closed before the posted work ran, the display is evaluated
                // again so the next active request, or none, is shown.
                if (!details.active.get()) {
                    updateDialog();
                }
            });
        } else {
            close();
        }
    }

    /**
     * The shared reference is cleared first, so any later getProgressDialog builds a new dialog.
     * The cancel itself is posted to the owner activity's UI thread.
     */
    private static void close() {
        final ProgressDialog pd = lastProgressDialog.get();
        if (pd != null) {
            lastProgressDialog.getAndSet(null);
            pd.getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancel(pd);
                }
            });
        }
    }

    private static void cancel(ProgressDialog pd) {
        try {
            // Exceptions from cancelling are printed and swallowed.
            pd.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the active progress dialog. Cleanup inactive ones.
     *
     * @return the details of the active progress dialog, or null if there is none.
     */
    private static ProgressDialogDetails getActiveDialogDetails() {
        // Inactive requests are dropped lazily from the front only. For example, with the queue [A
        // inactive, B active, C inactive], A is polled and B is returned; C stays until it reaches
        // the front.
        ProgressDialogDetails details = dialogQueue.peek();
        while (details != null && !details.active.get()) {
            dialogQueue.poll();
            details = dialogQueue.peek();
        }
        return details;
    }

    private static void updateDialog() {
        updateDialog(getActiveDialogDetails());
    }

    /**
     * The contains check keeps one entry per request. A request already queued keeps its place, so
     * moveToTop is what raises it; a new one goes to the front.
     */
    private static void update(ProgressDialogDetails dialog) {
        if (!dialogQueue.contains(dialog)) {
            dialogQueue.addFirst(dialog);
        }
        updateDialog();
    }

    /**
     * The stored dialog is reused only while its owner is the last resumed activity; otherwise a
     * new one is built for that activity and stored. The result is null when no activity is known.
     */
    private static ProgressDialog getProgressDialog() {
        ProgressDialog dialog = lastProgressDialog.get();
        AppCompatActivity activity = lastActivity.get();
        if (dialog != null && dialog.getOwnerActivity() != activity) {
            // Invalidate it, cause it was created in a different activity.
            dialog = null;
        }
        if (dialog == null && activity != null && activity != null) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            lastProgressDialog.getAndSet(dialog);
        }
        return dialog;
    }

    /**
     * One progress request. Counters are atomic and the message volatile because workers set them
     * while the UI thread reads them.
     */
    public static class ProgressDialogDetails {
        private final AtomicInteger progress = new AtomicInteger(0);
        private final AtomicInteger total = new AtomicInteger(0);
        private final AtomicBoolean active = new AtomicBoolean(true);
        private final String title;
        private final boolean indeterminate;
        private volatile String message = "";
        /**
         * Timer and task of the timeout; both are replaced on each update and cleared by close or
         * by the task itself.
         */
        private Timer mTimer = null;
        private TimerTask mTimerTask = null;

        public ProgressDialogDetails(String title, boolean indeterminate) {
            this.title = title;
            this.indeterminate = indeterminate;
        }

        public ProgressDialogDetails setMessage(String text) {
            message = text;
            return this;
        }

        public ProgressDialogDetails setProgress(int progress) {
            this.progress.getAndSet(progress);
            return this;
        }

        /**
         * Sets the value and redraws in one call.
         */
        public ProgressDialogDetails updateProgress(int progress) {
            setProgress(progress);
            return update();
        }

        public ProgressDialogDetails setTotal(int total) {
            this.total.getAndSet(total);
            return this;
        }

        /**
         * The flag is cleared before the refresh so the refresh skips this request. The entry is
         * not removed here; getActiveDialogDetails drops it when it reaches the front.
         */
        public void close() {
            active.getAndSet(false);
            updateDialog();
            if (mTimerTask != null) {
                try {
                    mTimerTask.cancel();
                } catch (IllegalStateException e) {
                    // ignored
                }
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }

        /**
         * Only reorders the queue; call update afterwards to redraw.
         */
        public ProgressDialogDetails moveToTop() {
            dialogQueue.remove(this);
            dialogQueue.addFirst(this);
            return this;
        }

        /**
         * A closed request only triggers a refresh; it is not queued again and gets no timer, so a
         * late update cannot bring it back.
         */
        public ProgressDialogDetails update() {
            if (active.get()) {
                StaticProgressDialog.update(this);
                startTimer();
            } else {
                updateDialog();
            }
            return this;
        }

        /**
         * Start a background timer which will close the dialog after a timeout.
         */
        private void startTimer() {
            // a background timer that forcefully closes the progress dialog.
            Timer timer = mTimer != null ? mTimer : new Timer();
            // The previous task is cancelled and a new one scheduled, so the timeout counts from
            // the latest update: with updates every 10 s the request stays, and 40 s after the
            // last one it is removed. The Timer thread is reused while it exists.
            TimerTask timerTask = mTimerTask;
            if (timerTask != null) {
                timerTask.cancel();
            }
            // Drops cancelled tasks from the timer's queue.
            timer.purge();
            // On timeout the request is removed from the queue outright rather than marked
            // inactive. The fields are cleared only if they still point to this timer, so a newer
            // timer set meanwhile is kept.
            TimerTask timerTask2 = new TimerTask() {
                public void run() {
                    dialogQueue.remove(ProgressDialogDetails.this);
                    updateDialog();
                    timer.cancel();
                    if (mTimer == timer) {
                        mTimer = null;
                        mTimerTask = null;
                    }
                }
            };
            // Timer.schedule throws IllegalStateException when the timer is already cancelled,
            // which happens if the timeout fired in the meantime; the task is still stored.
            try {
                timer.schedule(timerTask2, DIALOG_TIMEOUT);
            } catch (IllegalStateException e) {
                // ignored
            }
            mTimerTask = timerTask2;
            mTimer = timer;
        }

    }
}
