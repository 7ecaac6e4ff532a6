/*
 * Queues a sync with the application context on every content change, ignoring the changed URI.
 * With a null handler, the callbacks arrive on a binder thread.
 */
package app.provider

import android.database.ContentObserver
import android.net.Uri
import com.brivinor.data.Provider
import com.brivinor.di.sync.SyncAdapter
import com.brivinor.lightspeed.App

class SyncObserver(private val provider: Provider) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        onChange(selfChange, null)
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        (provider.helperLazy.value as SyncAdapter).queueSync(App.getContext())
    }
}
