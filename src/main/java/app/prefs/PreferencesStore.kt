/*
 * Owns one preferences DataStore for the given name. init builds it through the
 * preferencesDataStore delegate, with migrations from SwitchedLambda case 0 and a scope on
 * Dispatchers.IO. edit wraps a transform in PreferencesEditContinuation and blocks the calling
 * thread until it finishes.
 */
package app.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.CallableReference
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

class PreferencesStore(context: Context, name: String) {
    /**
     * SwitchedLambda case 0 reads this as the name of the SharedPreferences file to migrate from.
     */
    val storeName: String = name
    val threadLocalHolder: ThreadLocal<Any?> = ThreadLocal()
    val dataStore: DataStore<Preferences>

    init {
        val migrationsProvider = SwitchedLambda(0, this) as (Context) -> List<DataMigration<Preferences>>
        val ioScheduler = Dispatchers.IO
        // SupervisorJob keeps one failed child coroutine from cancelling the scope the store works
        // in.
        val job: CompletableJob = SupervisorJob()
        val scope: CoroutineScope = CoroutineScope(ioScheduler + job)
        // The null argument gives no corruption handler.
        val delegate = preferencesDataStore(name, null, migrationsProvider, scope)
        // The delegate builds the DataStore once, under its lock, from the application context,
        // so the passed context is not held by the migrations and the file producer.
        this.dataStore = delegate.getValue(context, delegatedProperties[0])
    }

    /**
     * Returns only after the edit run completes, and passes back nothing that transform returns.
     */
    fun edit(transform: (MutablePreferences) -> Any?) {
        val editBlock = PreferencesEditContinuation(this, transform)
        runBlocking(EmptyCoroutineContext) { editBlock.run() }
    }

    companion object {
        /**
         * Its single entry describes the dataStore property and is the property argument that init
         * passes to the delegate's getValue.
         */
        @JvmField
        val delegatedProperties: Array<KProperty<*>> = arrayOf<KProperty<*>>(
            Reflection.property1(
                PropertyReference1Impl(
                    CallableReference.NO_RECEIVER,
                    PreferencesStore::class.java,
                    "dataStore",
                    "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;",
                    0
                )
            )
        )
    }
}
