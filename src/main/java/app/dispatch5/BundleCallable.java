/*
 * Runs a bundle request against the service engine when called, so the work can be handed to an
 * executor as a Callable. The call makes the engine ready, then returns what handleBundle gives
 * for the stored extras and request.
 */
package app.dispatch5;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzr;

import java.util.concurrent.Callable;

public final class BundleCallable implements Callable {
    public final int index;
    public final AppServiceHolder holder;
    public final zzr request;
    public final Bundle extras;

    public BundleCallable(AppServiceHolder appServiceHolder, zzr zzr, Bundle bundle, int index) {
        this.index = index;
        this.request = zzr;
        this.extras = bundle;
        this.holder = appServiceHolder;
    }

    @Override
    public final Object call() {
        // Index 0 and every other index take the same steps; ensureReady is called before the
        // engine is read, so handleBundle runs only after it.
        switch (this.index) {
            case 0:
                AppServiceHolder appServiceHolder = this.holder;
                appServiceHolder.engine.ensureReady();
                ServiceEngine engine = appServiceHolder.engine;
                return engine.handleBundle(extras, request);
            default:
                AppServiceHolder appServiceHolder2 = this.holder;
                appServiceHolder2.engine.ensureReady();
                ServiceEngine engine2 = appServiceHolder2.engine;
                return engine2.handleBundle(extras, request);
        }
    }
}
