/*
 * Base for work that runs after a delay on a main-looper handler shared by all subclasses.
 * schedule replaces any pending post with a new one, cancel removes it, and subclasses put the
 * work in runTask.
 */
package app.dispatch5;

import android.os.Handler;

import com.google.android.gms.internal.measurement.H_2;

import clock.DefaultClock;
import tasks.DispatchRunnable;

public abstract class DelayedHandlerTask {
    /**
     * Created lazily by getHandler and shared by every instance. It is volatile so that the
     * unsynchronized first read sees a fully built handler.
     */
    public static volatile H_2 sHandler;
    public final AppContextHolder context;
    /**
     * One runnable per task is reused for every post, so removeCallbacks in cancel removes exactly
     * this task's pending run.
     */
    public final DispatchRunnable postedRunnable;
    /**
     * Holds the wall-clock time of the last post, or 0 after cancel.
     */
    public volatile long scheduledTime;

    public DelayedHandlerTask(AppContextHolder appContextHolder) {
        com.google.android.gms.common.internal.o_2.i(appContextHolder);
        this.context = appContextHolder;
        this.postedRunnable = new DispatchRunnable(21, this, appContextHolder, false);
    }

    /**
     * Cancels any pending run and, for a non-negative delay, posts a new one.
     *
     * @param delayMillis Time in milliseconds to wait before running.
     */
    public final void schedule(long delayMillis) {
        cancel();
        // A negative delay only cancels; a delay of zero posts for immediate handling.
        if (delayMillis >= 0) {
            AppContextHolder appContextHolder = this.context;
            ((DefaultClock) appContextHolder.getClock()).getClass();
            this.scheduledTime = System.currentTimeMillis();
            // postDelayed returns false when the looper is exiting. In that case the failure is
            // only logged, and scheduledTime stays set.
            if (!getHandler().postDelayed(this.postedRunnable, delayMillis)) {
                appContextHolder.getLog().warn.logValue(Long.valueOf(delayMillis), "Failed to schedule delayed post. time");
            }
        }
    }

    /**
     * Cancels any pending run.
     */
    public final void cancel() {
        this.scheduledTime = 0;
        getHandler().removeCallbacks(this.postedRunnable);
    }

    public final Handler getHandler() {
        H_2 handler;
        if (sHandler != null) {
            return sHandler;
        }
        synchronized (DelayedHandlerTask.class) {
            if (sHandler == null) {  // Check again, as we are now synchronized
                sHandler = new H_2(this.context.getContext().getMainLooper(), 0);
            }
            handler = sHandler;
        }
        return handler;
    }

    public abstract void runTask();
}
