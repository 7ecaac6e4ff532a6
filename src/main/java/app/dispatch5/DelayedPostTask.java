/*
 * Runnable that, when run, hands the measurement scheduler a new IndexedRunnable wrapping itself.
 * The wrapper's config must be an UploadController, as it is in the wrapper UploadController
 * builds. The start and end times are only stored here.
 */
package app.dispatch5;

import java.util.Objects;

import work.IndexedRunnable;

public final class DelayedPostTask implements Runnable {
    public final CaptureSessionWrapper wrapper;
    public final long startTime;
    public final long endTime;

    public DelayedPostTask(CaptureSessionWrapper captureSessionWrapper, long startTime, long endTime) {
        Objects.requireNonNull(captureSessionWrapper);
        this.wrapper = captureSessionWrapper;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {
        TaskScheduler scheduler = ((AppMeasurementImpl) ((UploadController) this.wrapper.config).appMeasurement).scheduler;
        AppMeasurementImpl.requireInitialized(scheduler);
        scheduler.post(new IndexedRunnable(11, this));
    }
}
