/*
 * Runs one of four engine operations for a stored request on the worker thread, chosen by index.
 * Index 0 drives repeated upload passes, may reschedule, and may trigger an upload for the
 * request's app. Indices 1 and 2 check the worker thread and the started state before they process
 * the request, or prepare and then complete it. Any other index only readies the engine and
 * prepares the request, and it skips those checks.
 */
package app.dispatch5;

import com.google.android.gms.internal.measurement.E0_2;
import com.google.android.gms.measurement.internal.zzr;

import clock.DefaultClock;

public final class ServiceRunnable implements Runnable {
    public final int index;
    public final zzr request;
    public final AppServiceHolder holder;

    public ServiceRunnable(AppServiceHolder appServiceHolder, zzr zzr, int index) {
        this.index = index;
        this.request = zzr;
        this.holder = appServiceHolder;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                AppServiceHolder appServiceHolder = this.holder;
                appServiceHolder.engine.ensureReady();
                ServiceEngine engine = appServiceHolder.engine;
                engine.getWorker().checkOnThread();
                engine.checkStarted();
                zzr request = this.request;
                com.google.android.gms.common.internal.o_2.i(request);
                String str = request.b;
                com.google.android.gms.common.internal.o_2.f(str);
                // Chooses between a time-bounded pass loop that is not limited to one app and a
                // count-limited loop scoped to this request's app id.
                boolean timeBounded = engine.getConfig().getBoolean((String) null, ConfigFlags.TIME_BOUNDED_UPLOAD);
                int pass = 0;
                // Run upload passes until none is left or the configured limit is reached.
                if (timeBounded) {
                    DefaultClock clock = (DefaultClock) engine.getClock();
                    clock.getClass();
                    long currentTimeMillis = System.currentTimeMillis();
                    int maxPasses = engine.getConfig().getInt((String) null, ConfigFlags.MAX_TIME_BOUNDED_PASSES);
                    engine.getConfig();
                    // The cutoff is now minus the lookback; for example, 100,000 ms now with a
                    // 30,000 ms lookback gives 70,000.
                    long longValue = currentTimeMillis - ((Long) ConfigFlags.UPLOAD_LOOKBACK_MILLIS.get(null)).longValue();
                    // The count is tested before uploadPass, so a limit of 0 runs no pass. With a
                    // limit of 3 and passes returning true then false, the loop stops with pass at
                    // 1.
                    while (pass < maxPasses && engine.uploadPass(longValue, (String) null)) {
                        pass++;
                    }
                } else {
                    engine.getConfig();
                    long intValue = (long) ((Integer) ConfigFlags.MAX_UPLOAD_PASSES.get(null)).intValue();
                    // Passes 0 as the first argument together with the app id, so each pass is
                    // limited to this app.
                    while (pass < intValue && engine.uploadPass(0, str)) {
                        pass++;
                    }
                }
                // Rescheduling happens only after the pass loop has finished, and only when the
                // flag is set.
                if (engine.getConfig().getBoolean((String) null, ConfigFlags.RESCHEDULE_UPLOADS)) {
                    engine.getWorker().checkOnThread();
                    engine.reschedule();
                }
                ConsentState consentState = engine.consentState;
                int status = androidx.fragment.app.l0_2.d(request.g1);
                consentState.checkWorkerThread();
                // Goes further only for status 2 and an app id that isExcluded does not reject;
                // otherwise the run ends here.
                if (status == 2 && !ConsentState.isExcluded(str)) {
                    ParentJob store = consentState.owner.store;
                    ServiceEngine.requireReady(store);
                    E0_2 entry = store.getEntry(str);
                    // A missing entry or any failed test ends the run without triggering an
                    // upload.
                    if (entry != null && entry.D() && !entry.E().q().isEmpty()) {
                        engine.getLog().verbose.logValue(str, "[sgtm] Going background, trigger client side upload. appId");
                        DefaultClock clock2 = (DefaultClock) engine.getClock();
                        clock2.getClass();
                        // Triggers the upload for this app, stamped with the current wall-clock
                        // time.
                        engine.triggerUpload(System.currentTimeMillis(), str);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                AppServiceHolder appServiceHolder2 = this.holder;
                appServiceHolder2.engine.ensureReady();
                ServiceEngine engine2 = appServiceHolder2.engine;
                engine2.getWorker().checkOnThread();
                engine2.checkStarted();
                zzr request2 = this.request;
                com.google.android.gms.common.internal.o_2.f(request2.b);
                engine2.processRequest(request2);
                return;
            case 2:
                AppServiceHolder appServiceHolder3 = this.holder;
                appServiceHolder3.engine.ensureReady();
                ServiceEngine engine3 = appServiceHolder3.engine;
                engine3.getWorker().checkOnThread();
                engine3.checkStarted();
                zzr request3 = this.request;
                com.google.android.gms.common.internal.o_2.f(request3.b);
                // prepareRequest runs before completeRequest for the same request.
                engine3.prepareRequest(request3);
                engine3.completeRequest(request3);
                return;
            default:
                // Unlike the other branches, this one skips the worker-thread and started checks.
                ServiceEngine engine4 = this.holder.engine;
                engine4.ensureReady();
                engine4.prepareRequest(this.request);
                return;
        }
    }
}
