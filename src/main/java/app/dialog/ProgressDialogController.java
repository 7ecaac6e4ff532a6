/*
 * Holds one progress dialog's state in atomic fields and keeps it alive with a 40-second timeout
 * that each progress update restarts. setProgress puts the controller at the front of the shared
 * manager queue if absent, asks the manager to show the next dialog and re-arms the timer; dismiss
 * clears showing, lets the manager advance, and cancels the pending task and timer.
 */
package app.dialog;

import app.util.TimeoutTask;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProgressDialogController {
  public final String name;
  public final boolean determinate;
  public final AtomicInteger progress;
  public final AtomicInteger total;
  public final AtomicBoolean showing;
  public volatile String message;
  public TimeoutTask timeoutTask;
  public Timer timer;
  public ProgressDialogController(String name, boolean determinate) {
    this.name = name;
    this.determinate = determinate;
    this.progress = new AtomicInteger(0);
    // Starts at 1, and setTotal rejects 0 or negative values, so total is never below 1.
    this.total = new AtomicInteger(1);
    this.showing = new AtomicBoolean(true);
    this.message = "";
  }

  public final void dismiss() {
    this.showing.getAndSet(false);
    ProgressDialogManager.INSTANCE.showNext();
    TimerTask timerTask = this.timeoutTask;
    if (timerTask != null) {
      try {
        timerTask.cancel();
      } catch (IllegalStateException ignored) {
      }
      this.timeoutTask = null;
    }
    Timer timer = this.timer;
    if (timer != null) {
      timer.cancel();
      this.timer = null;
    }
  }

  public final void setTotal(int total) {
    if (total <= 0) {
      throw new IllegalStateException("total cannot be 0 for a determinate progress dialog");
    }
    this.total.getAndSet(total);
  }
  public final void setProgress(int progress) {
    this.progress.getAndSet(progress);
    scheduleTimeout();
  }

  public final void scheduleTimeout() {
    // After dismiss, an update only advances the manager and schedules no new timeout.
    if (!this.showing.get()) {
      ProgressDialogManager.INSTANCE.showNext();
      return;
    }
    LinkedBlockingDeque<ProgressDialogController> linkedBlockingDeque = ProgressDialogManager.INSTANCE.getQueue();
    if (!linkedBlockingDeque.contains(this)) {
      linkedBlockingDeque.addFirst(this);
    }
    ProgressDialogManager.INSTANCE.showNext();
    Timer timer = this.timer;
    if (timer == null) {
      // One Timer is reused across updates; a new one is made only when none exists.
      timer = new Timer();
    }
    TimerTask timerTask = this.timeoutTask;
    if (timerTask != null) {
      timerTask.cancel();
    }
    timer.purge();
    // re-arm the 40 second timeout
    TimeoutTask timeoutTask = new TimeoutTask(1, this);
    try {
      // Timer.schedule throws IllegalStateException if the timer was cancelled; that is swallowed,
      // and the task is still stored for a later cancel.
      timer.schedule(timeoutTask, 40000L);
    } catch (IllegalStateException ignored) {
    }
    this.timeoutTask = timeoutTask;
    this.timer = timer;
  }
}
