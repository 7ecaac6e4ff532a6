/*
 * Runnable that, when run, calls a Task$Companion helper with the captured source, continuation
 * and task: c for kind 0 and f for any other kind. All three references are fixed at construction,
 * so each run repeats the same call.
 */
package tasks2;

import com.facebook.bolts.Task$Companion;

public final class ContinuationRunnable implements Runnable {

    public final int kind;
    public final TaskCompletionSource source;

    public final Continuation continuation;
    public final Task task;

    public ContinuationRunnable(TaskCompletionSource source, Continuation continuation, Task task, int kind) {
        this.kind = kind;
        this.source = source;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Task$Companion.c(this.source, this.continuation, this.task);
                return;
            default:
                Task$Companion.f(this.source, this.continuation, this.task);
                return;
        }
    }
}
