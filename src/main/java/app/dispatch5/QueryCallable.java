/*
 * Runs a data store lookup for an app id, package name and name when called, so the query can be
 * handed to an executor. Indices 0 and 1 call findRecords, and any other index calls findEntries.
 * Every branch first makes the engine ready and checks the data store before querying.
 */
package app.dispatch5;

import java.util.concurrent.Callable;

public final class QueryCallable implements Callable {
    public final int index;
    public final AppServiceHolder holder;
    public final String gmpAppId;
    public final String packageName;
    public final String name;

    /**
     * The string parameters map in order to gmpAppId, packageName and name, and they are passed to
     * the store in that same order.
     */
    public QueryCallable(AppServiceHolder appServiceHolder, String str, String str2, String str3, int index) {
        this.index = index;
        this.gmpAppId = str;
        this.packageName = str2;
        this.name = str3;
        this.holder = appServiceHolder;
    }

    @Override
    public final Object call() {
        switch (this.index) {
            case 0: {
                AppServiceHolder holder = this.holder;
                holder.engine.ensureReady();
                DataStore dataStore = holder.engine.dataStore;
                // The store is checked after ensureReady and before any query, so a store that is
                // not ready stops the call here.
                ServiceEngine.requireReady(dataStore);
                return dataStore.findRecords(this.gmpAppId, this.packageName, this.name);
            }
            case 1: {
                AppServiceHolder holder = this.holder;
                holder.engine.ensureReady();
                DataStore dataStore = holder.engine.dataStore;
                ServiceEngine.requireReady(dataStore);
                return dataStore.findRecords(gmpAppId, packageName, name);
            }
            case 2: {
                AppServiceHolder holder = this.holder;
                holder.engine.ensureReady();
                DataStore dataStore = holder.engine.dataStore;
                ServiceEngine.requireReady(dataStore);
                // Indices 2 and above query findEntries with the same three arguments.
                return dataStore.findEntries(gmpAppId, packageName, name);
            }
            default: {
                AppServiceHolder holder = this.holder;
                holder.engine.ensureReady();
                DataStore dataStore = holder.engine.dataStore;
                ServiceEngine.requireReady(dataStore);
                return dataStore.findEntries(gmpAppId, packageName, name);
            }
        }
    }
}
