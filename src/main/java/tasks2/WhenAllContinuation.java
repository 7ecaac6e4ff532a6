/*
 * Completion callback shared by a group of tasks, so that one TaskCompletionSource finishes once
 * all of them have. Each call records a fault in errors and a cancellation in anyCancelled, then
 * decrements remaining. Only the call that brings remaining to zero completes source. Errors take
 * precedence over cancellation, and a group with neither completes with a null result.
 */
package tasks2;

import com.facebook.bolts.AggregateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public final class WhenAllContinuation implements Continuation {

    public final ReentrantLock errorLock;
    public final AtomicBoolean anyCancelled;

    /**
     * Must start at the number of tasks sharing this instance, so that only the final call sees
     * zero.
     */
    public final AtomicInteger remaining;
    public final ArrayList errors;

    public final TaskCompletionSource source;

    public WhenAllContinuation(ReentrantLock errorLock, AtomicBoolean anyCancelled, AtomicInteger remaining, ArrayList errors, TaskCompletionSource source) {
        this.errorLock = errorLock;
        this.anyCancelled = anyCancelled;
        this.remaining = remaining;
        this.errors = errors;
        this.source = source;
    }

    @Override
    public final Object then(Task it) {
        ArrayList arrayList = this.errors;
        if (it.isFaulted()) {
            // errors is a plain ArrayList shared by concurrent callers, so additions go through
            // errorLock.
            ReentrantLock reentrantLock = this.errorLock;
            reentrantLock.lock();
            try {
                arrayList.add(it.getError());
            } finally {
                reentrantLock.unlock();
            }
        }
        ReentrantLock taskLock = it.lock;
        taskLock.lock();
        boolean cancelled;
        try {
            cancelled = it.cancelled;
        } finally {
            taskLock.unlock();
        }
        AtomicBoolean atomicBoolean = this.anyCancelled;
        if (cancelled) {
            atomicBoolean.set(true);
        }
        // The last finished task completes the combined source
        if (this.remaining.decrementAndGet() == 0) {
            if (arrayList.size() != 0) {
                TaskCompletionSource taskCompletionSource = this.source;
                if (arrayList.size() == 1) {
                    taskCompletionSource.setError((Exception) arrayList.get(0));
                } else {
                    // Example: three faults give an AggregateException with the message There were
                    // 3 exceptions. that carries the whole list.
                    taskCompletionSource.setError(new AggregateException(String.format("There were %d exceptions.", Arrays.copyOf(new Object[]{Integer.valueOf(arrayList.size())}, 1)), arrayList));
                }
            } else if (atomicBoolean.get()) {
                this.source.cancel();
            } else {
                this.source.setResult(null);
            }
        }
        return null;
    }
}
