/*
 * Continuation with two behaviours chosen by kind. Kind 0 treats target as a ResultsCollector and
 * chains it onto the task; any other value treats target as a TaskCompletionSource and delegates
 * to Task$Companion.d. target's type must match kind, or the cast throws ClassCastException.
 */
package tasks2;

import com.facebook.bolts.Task$Companion;

import java.util.concurrent.locks.ReentrantLock;

public final class TaskContinuation implements Continuation {

    public final int kind;
    public final Object target;

    public TaskContinuation(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object then(Task task) {
        switch (this.kind) {
            case 0:
                // Pass faults and cancellation through, otherwise continue with the collector
                ResultsCollector resultsCollector = (ResultsCollector) this.target;
                Task$Companion task$Companion = Task.Companion;
                // A faulted task returns its error before cancelled is read.
                if (task.isFaulted()) {
                    return task$Companion.forError(task.getError());
                }
                ReentrantLock reentrantLock = task.lock;
                reentrantLock.lock();
                boolean cancelled;
                try {
                    cancelled = task.cancelled;
                } finally {
                    reentrantLock.unlock();
                }
                if (cancelled) {
                    return task$Companion.cancelled();
                }
                // Reached only when the task is neither faulted nor cancelled.
                return task.continueWith(resultsCollector);
            default:
                return Task$Companion.d((TaskCompletionSource) this.target, task);
        }
    }
}
