/*
 * Hands out crash-data answers and per-session components through whatever instance is held in
 * delegate. Until delegate holds one, sessions get the shared no-op component and both crash-data
 * queries return false. The constructor registers a callback wrapping this object with the
 * deferred provider. openSession only logs and queues an OpenSessionTask on that same provider, so
 * it never touches delegate.
 */
package crashreport;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import app.ui.attach.SyncCallbackWrapper;
import deferred.DeferredProvider;
import nativesession.OpenSessionTask;
import settings.SessionSettings;
import text.Strings;

public final class DeferredNativeComponent {
    public static final NativeComponent noOpComponent = new NativeComponent();
    /**
     * Read on every query without locking. A null value here means no real component is available
     * yet.
     */
    public final AtomicReference delegate = new AtomicReference<>(null);
    public final DeferredProvider deferredProvider;

    public DeferredNativeComponent(DeferredProvider deferredProvider) {
        this.deferredProvider = deferredProvider;
        // Registered once per instance, so building a second instance registers a second callback.
        deferredProvider.register(new SyncCallbackWrapper(26, this));
    }

    /**
     * When delegate is null, every session id, including null, gets the same shared noOpComponent.
     */
    public final NativeComponent forSession(String sessionId) {
        DeferredNativeComponent deferredNativeComponent = (DeferredNativeComponent) delegate.get();
        return deferredNativeComponent == null ? noOpComponent : deferredNativeComponent.forSession(sessionId);
    }

    public final boolean hasCrashData() {
        DeferredNativeComponent deferredNativeComponent = (DeferredNativeComponent) delegate.get();
        return deferredNativeComponent != null && deferredNativeComponent.hasCrashData();
    }

    public final boolean hasCrashDataForSession(String sessionId) {
        DeferredNativeComponent deferredNativeComponent = (DeferredNativeComponent) delegate.get();
        return deferredNativeComponent != null && deferredNativeComponent.hasCrashDataForSession(sessionId);
    }

    /**
     * Nothing opens here. The arguments are captured in a task handed to the provider, and this
     * method returns at once.
     */
    public final void openSession(String sessionId, long startTime, SessionSettings sessionSettings) {
        String message = Strings.concat("Deferring native open session: ", sessionId);
        // Level 2 is Log.VERBOSE, so the message is built for every call but written only when
        // verbose logging is enabled for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null);
        }
        deferredProvider.register(new OpenSessionTask(sessionId, startTime, sessionSettings, 3));
    }
}
