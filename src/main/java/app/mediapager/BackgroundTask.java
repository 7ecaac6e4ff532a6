/*
 * Runs one of three deferred actions chosen by kind. Kinds 0 and 1 carry a view model, a z_2 value
 * and a media item: attempt 1 hands the z_2 value to dismissDialog, and any other attempt removes
 * the item by its mediaStoreId. Only kind 0 then logs a "move" analytics event. Kind 2 submits a
 * config callback, then either syncs at once when the device is online or submits a retry
 * runnable. On a SynchronizationException it schedules the next attempt instead, and it always
 * runs the supplied effect last.
 */
package app.mediapager;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.z_2;
import app.events.AnalyticsEvents;
import app.media2.SyncRetryRunnable;
import app.media3.VaultMediaItem;
import app.ui.attach.SyncCallbackWrapper;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.brivinor.media.pager.MediaPagerViewModel;
import persistence.SyncConfig;
import persistence.SyncExecutor;
import scheduling.RetryScheduler;
import scheduling.SyncTask;
import synchronization.SyncGuard;
import transport.ScopedResult;

import java.util.Objects;

/**
 * Runnable whose work is chosen by an internal kind discriminator: the media pager's
 * follow-ups after a move (kinds 0 and 1) or a sync attempt (kind 2).
 */
public final class BackgroundTask implements Runnable {
    /**
     * Any kind other than 0 or 1 reaches the default branch of run, which casts the three slots to
     * sync types.
     */
    public final int kind;
    public final int attempt;
    /**
     * The three Object slots change meaning with kind: view model, z_2 value and media item for
     * kinds 0 and 1; SyncTask, ScopedResult and effect Runnable for kind 2.
     */
    public final Object target;
    public final Object source;
    public final Object payload;

    public BackgroundTask(int attempt, MediaPagerViewModel viewModel, z_2 dialog, VaultMediaItem mediaItem, int kind) {
        this.kind = kind;
        this.attempt = attempt;
        this.target = viewModel;
        this.source = dialog;
        this.payload = mediaItem;
    }

    /**
     * Specific constructor for SyncTask background operations.
     */
    public BackgroundTask(SyncTask syncTask, ScopedResult resultWrapper, int attempt, Runnable effect) {
        this.kind = 2;
        this.target = syncTask;
        this.source = resultWrapper;
        this.attempt = attempt;
        this.payload = effect;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        int attempt = this.attempt;
        Object source = this.source;
        Object target = this.target;
        switch (kind) {
            case 0:
                MediaPagerViewModel viewModel = (MediaPagerViewModel) target;
                z_2 dialog = (z_2) source;
                VaultMediaItem mediaItem = (VaultMediaItem) payload;
                int i = MediaPagerViewModel.DEFAULT_POSITION;

                // Only an attempt value of exactly 1 dismisses. For example, 0 or 2 removes the
                // item instead.
                if (attempt == 1) {
                    viewModel.dismissDialog(dialog);
                } else {
                    viewModel.onItemRemoved(mediaItem.mediaStoreId);
                }

                AnalyticsEvents analyticsEvents = (AnalyticsEvents) viewModel.analytics;
                // Logged after either branch, so a dismissal also counts as a move.
                analyticsEvents.logEvent("move");

                break;
            case 1:
                MediaPagerViewModel viewModel2 = (MediaPagerViewModel) target;
                z_2 dialog2 = (z_2) source;
                VaultMediaItem mediaItem2 = (VaultMediaItem) payload;
                int i2 = MediaPagerViewModel.DEFAULT_POSITION;

                if (attempt == 1) {
                    viewModel2.dismissDialog(dialog2);
                } else {
                    viewModel2.onItemRemoved(mediaItem2.mediaStoreId);
                }
                break;
            default:
                SyncTask syncTask = (SyncTask) target;
                ScopedResult resultWrapper = (ScopedResult) source;
                Runnable effect = (Runnable) payload;
                SyncGuard executor = syncTask.executor;

                try {
                    SyncConfig config = syncTask.config;
                    // A null config throws NullPointerException here, before anything is
                    // submitted. The catch below does not handle it, but the finally block still
                    // runs the effect.
                    Objects.requireNonNull(config);
                    SyncCallbackWrapper syncCallback = new SyncCallbackWrapper(29, config);
                    ((SyncExecutor) executor).submit(syncCallback);

                    ConnectivityManager connectivityManager = (ConnectivityManager) syncTask.context.getSystemService("connectivity");
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    // No active network, or one that is not connected, is treated as offline.
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnected) {
                        syncTask.performSync(resultWrapper, attempt);
                    } else {
                        SyncRetryRunnable syncCallback2 = new SyncRetryRunnable(attempt, syncTask, resultWrapper);
                        ((SyncExecutor) executor).submit(syncCallback2);
                    }
                } catch (SynchronizationException e) {
                    RetryScheduler retryScheduler = syncTask.retryScheduler;
                    // The retry counter advances by one. For example, a failing attempt 3
                    // schedules attempt 4.
                    retryScheduler.schedule(resultWrapper, attempt + 1, false);
                } finally {
                    // Runs on every exit path: success, offline submit, caught failure and
                    // uncaught exceptions.
                    effect.run();
                }
                break;
        }
    }
}
