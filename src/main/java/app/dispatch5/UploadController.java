/*
 * Owns the upload timer holder and wires it to a DelayedAction with index 0, so each timer run
 * records elapsed time through this controller. The capture wrapper built here carries this
 * controller in config, which DelayedPostTask reads to reach the scheduler.
 */
package app.dispatch5;

import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.internal.measurement.H_2;

import callback.HandlerCallback;
import upload.DelayedRunnableHolder;

public final class UploadController extends BaseController {
    public final DelayedRunnableHolder delayedRunnable;
    public H_2 handler;
    public boolean active = true;
    public final HandlerCallback uploadCallback = new HandlerCallback(18, this);
    public final CaptureSessionWrapper captureSession;

    public UploadController(AppMeasurementImpl appMeasurement) {
        super(appMeasurement);
        delayedRunnable = new DelayedRunnableHolder();

        this.delayedRunnable.controller = this;
        // The holder's controller must be set before this action can run, because index 0 casts it
        // back to this controller.
        this.delayedRunnable.action = new DelayedAction(this.delayedRunnable, (AppMeasurementImpl) this.appMeasurement, 0);

        ((AppMeasurementImpl) this.appMeasurement).clock.getClass();

        // Start and end times begin equal, at construction time, in elapsed-realtime milliseconds.
        this.delayedRunnable.endTime = this.delayedRunnable.startTime = SystemClock.elapsedRealtime();

        this.captureSession = new CaptureSessionWrapper();
        this.captureSession.config = this;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    /**
     * Creates the main-looper handler at most once, and only after confirming that the caller is
     * on the worker thread.
     */
    public final void ensureHandler() {
        checkOnWorkerThread();
        if (this.handler == null) {
            this.handler = new H_2(Looper.getMainLooper(), 0);
        }
    }
}
