/*
 * Continuation through which Selector.doSelect suspends. On resume it stores the value, marks
 * label and calls doSelect again with this same object.
 */
package coroutines;

import continuations.Continuation;

public final class SuspendingContinuation extends Continuation {
    public int label;
    public Selector savedSelector;
    public Object result;
    public final Selector owner;

    public SuspendingContinuation(Selector owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set while the lower bits of label stay intact.
        this.label |= 0x80000000;
        return this.owner.doSelect(this);
    }
}
