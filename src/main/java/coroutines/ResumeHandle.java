/*
 * Records one clause registered with a Selector: its key, its block, interceptor and cleanup
 * functions, and the registration object stored later in result. cancel releases that registration
 * according to its runtime type.
 */
package coroutines;

import continuations.SuspendLambda;

import functions.TriFunction;

import jobs.Job;

import segments.Segment;

import symbols.Marker;

public final class ResumeHandle {
    public Object result;
    public final Selector owner;
    public final Object key;
    public final TriFunction block;
    public final TriFunction interceptor;
    public final Object completion;
    public final SuspendLambda context;
    public final TriFunction cleanup;
    public int label;

    public ResumeHandle(Selector owner, Object key, TriFunction block, TriFunction interceptor, Marker completion, SuspendLambda context, TriFunction cleanup) {
        this.owner = owner;
        this.key = key;
        this.block = block;
        this.interceptor = interceptor;
        this.completion = completion;
        this.context = context;
        this.cleanup = cleanup;
        // label starts at -1 and is passed as the slot index when a Segment registration is
        // cancelled.
        this.label = -1;
    }

    // Releases whatever registration is held in result.
    public final void cancel() {
        Object result = this.result;
        if (result instanceof Segment) {
            ((Segment) result).cancelSlot(label, owner.context);
            return;
        }
        // Results that are neither a Segment nor a Job, including null, are left untouched.
        Job job = result instanceof Job ? (Job) result : null;
        if (job != null) {
            job.dispose();
        }
    }
}
