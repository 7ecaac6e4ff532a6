/*
 * Calls execute() on the stored SafeOperationTask whenever run() is invoked, so the task can be
 * posted anywhere a Runnable is accepted. Both kind branches make the same call.
 */
package app;

public final class RunnableDelegate implements Runnable {
    public final int kind;
    public final SafeOperationTask target;

    public RunnableDelegate(SafeOperationTask safeOperationTask, int i) {
        this.kind = i;
        this.target = safeOperationTask;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.execute();
                return;
            default:
                this.target.execute();
                return;
        }
    }
}
