/*
 * Owns one Task and completes it with a result, an error or cancellation. Each method throws
 * IllegalStateException when its completion attempt is refused.
 */
package tasks2;

import java.util.concurrent.locks.ReentrantLock;

public final class TaskCompletionSource {

    public final Task task = new Task();

    public final void cancel() {
        if (!this.task.trySetCancelled()) {
            throw new IllegalStateException("Cannot cancel a completed task.");
        }
    }

    public final void setError(Exception exception) {
        Task task = this.task;
        ReentrantLock reentrantLock = task.lock;
        reentrantLock.lock();
        try {
            if (!task.complete) {
                task.complete = true;
                task.error = exception;
                // Waiters are woken and continuations run while the lock is still held. The
                // finally block releases the lock even when the already-complete branch throws.
                task.condition.signalAll();
                task.runContinuations();
                return;
            }
            throw new IllegalStateException("Cannot set the error on a completed task.");
        } finally {
            reentrantLock.unlock();
        }
    }

    public final void setResult(Object obj) {
        if (!this.task.trySetResult(obj)) {
            throw new IllegalStateException("Cannot set the result of a completed task.");
        }
    }
}
