/*
 * Supplies an object for a provider: kind 0 yields the sync adapter from the Hilt entry point, any
 * other kind the writable database. Both throw if the provider has no context.
 */
package app.provider

import com.brivinor.data.Provider
import com.brivinor.database.DatabaseHelper
import com.brivinor.lightspeed.AppComponentImpl
import dagger.hilt.EntryPoints

class ProviderLazyHolder(private val provider: Provider, private val kind: Int) :
    Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> (EntryPoints.get(
            provider.context!!.applicationContext,
            VaultComponent::class.java
        ) as AppComponentImpl).getSyncAdapter()
        else -> DatabaseHelper.getDatabaseHelper(provider.context!!).writableDatabase
    }
}
