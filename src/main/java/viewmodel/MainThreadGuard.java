/*
 * Fails unless called on the Android main thread with an empty pending set. The main thread is
 * read from the main Looper only while z1_2.d is null, and then reused.
 */
package viewmodel;

import android.os.Looper;

import com.google.android.gms.internal.measurement.z1_2;

import app.dispatch.CodeUtils;

import java.util.HashSet;
import java.util.Iterator;

public final class MainThreadGuard {
    public final HashSet pending = new HashSet<>();

    public final void checkNoPending() {
        if (z1_2.d == null) {
            z1_2.d = Looper.getMainLooper().getThread();
        }
        Thread thread = Thread.currentThread();
        if (thread != z1_2.d) {
            throw new IllegalStateException("Must be called on the Main thread.");
        }
        // Any remaining entry is reported as an error.
        Iterator it = this.pending.iterator();
        if (it.hasNext()) {
            // Only the first leftover entry is passed on.
            throw CodeUtils.unexpectedElement(it);
        }
    }
}
