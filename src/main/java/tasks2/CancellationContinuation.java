/*
 * Continuation that delegates to one of two Task$Companion helpers chosen by kind, passing the
 * shared flag, the completion source and the finished task. kind 0 calls g; every other value
 * calls b.
 */
package tasks2;

import com.facebook.bolts.Task$Companion;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancellationContinuation implements Continuation {

    public final int kind;
    public final AtomicBoolean flag;

    public final TaskCompletionSource source;

    public CancellationContinuation(AtomicBoolean flag, TaskCompletionSource source, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.source = source;
    }

    @Override
    public final Object then(Task task) {
        switch (this.kind) {
            case 0:
                return Task$Companion.g(this.flag, this.source, task);
            default:
                return Task$Companion.b(this.flag, this.source, task);
        }
    }
}
