/*
 * Provides a dependency selected by kind. Kind 0 gives V8.a_2.e(), 1 the RemoteConfigManager
 * instance and 2 the SessionManager instance, each passed through j.F first. Any other kind
 * returns a new g_2 on every call.
 */
package app.suppliers;

import viewmodel.g_2;

import com.google.android.gms.internal.ads.Lc_2;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import eb.c_2;

import app.compat2.j;

public final class ProviderFactory implements c_2 {
    // Selects which dependency get() supplies
    public final int kind;

    /**
     * The no-argument form fixes kind at 3, which falls to the default branch, so get() builds a
     * fresh g_2 each time.
     */
    public ProviderFactory() {
        this.kind = 3;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                V8.a_2 mainThreadPoster = V8.a_2.e();
                j.F(mainThreadPoster);
                return mainThreadPoster;
            case 1:
                RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
                j.F(remoteConfigManager);
                return remoteConfigManager;
            case 2:
                SessionManager sessionManager = SessionManager.getInstance();
                j.F(sessionManager);
                return sessionManager;
            default:
                return new g_2();
        }
    }

    public ProviderFactory(Lc_2 module, int i) {
        this.kind = i;
    }
}
