/*
 * Defers a call to the owner's processItems with the stored host activity, item list and
 * completion runnable until c() is invoked, then returns A_2.a. Nothing runs at construction.
 */
package app;

import java.util.ArrayList;

import i.HostActivity;

import nb.A_2;

import zb.a_2;

public final class CallableAction implements a_2 {
    public final int kind;
    public final HostActivity callback;
    public final ArrayList items;
    public final Runnable onDone;
    public final ShareHost owner;

    public CallableAction(ShareHost shareHost, HostActivity host, ArrayList arrayList, Runnable runnable, int i) {
        this.kind = i;
        this.owner = shareHost;
        this.callback = host;
        this.items = arrayList;
        this.onDone = runnable;
    }

    @Override
    public final Object c() {
        // Both branches make the same call and return the same value, so kind never changes the
        // outcome.
        switch (this.kind) {
            case 0:
                this.owner.processItems(this.callback, this.items, this.onDone);
                return A_2.a;
            default:
                this.owner.processItems(this.callback, this.items, this.onDone);
                return A_2.a;
        }
    }
}
