/*
 * Runs one store action chosen by the code given at construction, as a Kotlin no-argument function
 * returning Unit. Codes 0 to 3 pick fixed branches, and any other value falls through to the
 * in-app purchase query.
 */
package app.store;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BillingAction implements Function0<Unit> {
    public final int id;
    public final StoreImpl store;

    public BillingAction(StoreImpl storeImpl, int i) {
        this.id = i;
        this.store = storeImpl;
    }

    @Override
    public final Unit invoke() {
        int i = this.id;
        StoreImpl storeImpl = this.store;
        switch (i) {
            case 0:
                // Code 0 refreshes everything, with product details queried before both purchase
                // queries.
                storeImpl.queryProductDetails();
                storeImpl.queryInAppPurchases();
                storeImpl.querySubscriptionPurchases();
                break;
            case 1:
                storeImpl.queryProductDetails();
                break;
            case 2:
                Log.e("StoreImpl", "Failed to connect to billing service");
                // postValue lets this error path run from any thread.
                storeImpl.loadState.postValue(LoadState.Error);
                break;
            case 3:
                storeImpl.querySubscriptionPurchases();
                break;
            default:
                storeImpl.queryInAppPurchases();
                break;
        }
        return Unit.INSTANCE;
    }
}
