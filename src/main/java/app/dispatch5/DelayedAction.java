/*
 * Supplies the work for a delayed handler task, and the index picks which of three jobs runTask
 * does on the stored target. Index 0 stamps elapsed time on an upload timer holder and its stats,
 * and index 1 starts an upload. Any other index sends at most one pending trigger notification and
 * then reschedules the engine. The target's type must match the index, because each branch casts
 * it.
 */
package app.dispatch5;

import android.app.BroadcastOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import broadcast.BroadcastOptionsHelper;
import clock.DefaultClock;
import upload.DelayedRunnableHolder;

public final class DelayedAction extends DelayedHandlerTask {
    public final int index;
    public final Object target;

    public DelayedAction(Object obj, AppContextHolder appContextHolder, int index) {
        super(appContextHolder);
        this.index = index;
        this.target = obj;
    }

    @Override
    public final void runTask() {
        switch (this.index) {
            case 0:
                DelayedRunnableHolder holder = (DelayedRunnableHolder) this.target;
                UploadController controller = (UploadController) holder.controller;
                controller.checkOnWorkerThread();
                AppMeasurementImpl measurement = (AppMeasurementImpl) controller.appMeasurement;
                // getClass throws NullPointerException if the clock is absent; the time itself
                // comes from SystemClock.
                measurement.clock.getClass();
                holder.record(SystemClock.elapsedRealtime(), false, false);
                UploadStats stats = measurement.uploadStats;
                AppMeasurementImpl.requirePresent(stats);
                measurement.clock.getClass();
                stats.recordElapsed(SystemClock.elapsedRealtime());
                return;
            case 1:
                UploadRunner runner = (UploadRunner) this.target;
                runner.prepare();
                UploadLogger log = ((AppMeasurementImpl) runner.appMeasurement).log;
                AppMeasurementImpl.requireInitialized(log);
                log.verbose.log("Starting upload from DelayedRunnable");
                runner.uploader.startUpload();
                return;
            default:
                ServiceEngine engine = (ServiceEngine) this.target;
                engine.getWorker().checkOnThread();
                // Takes one package from the front of the queue on each run. An empty queue yields
                // null, which skips the broadcast.
                String str = (String) engine.pendingTriggerPackages.pollFirst();
                if (str != null) {
                    ((DefaultClock) engine.getClock()).getClass();
                    // Records when this notification went out, in elapsed-realtime milliseconds.
                    engine.lastTriggerNotificationTime = SystemClock.elapsedRealtime();
                    engine.getLog().verbose.logValue(str, "Sending trigger URI notification to app");
                    Intent intent = new Intent();
                    intent.setAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    intent.setPackage(str);
                    Context context = engine.host.context;
                    // From API 34 the broadcast carries options built from
                    // BroadcastOptions.makeBasic through the helper; older releases use a plain
                    // sendBroadcast.
                    if (Build.VERSION.SDK_INT >= 34) {
                        BroadcastSender.send(context, intent, BroadcastOptionsHelper.configure(BroadcastOptions.makeBasic()).toBundle());
                    } else {
                        context.sendBroadcast(intent);
                    }
                }
                // Runs whether or not a package was taken, so the engine reschedules after every
                // trigger pass.
                engine.reschedule();
                return;
        }
    }
}
