package app.prefs

import E4.o_2
import Eb.v_2
import O7.f_2
import Tc.p0
import Z1.N_2
import Z1.Q_2
import Z1.S_2
import Z1.i_2
import Z1.j
import android.content.Context
import com.google.android.gms.internal.ads.kB
import com.google.android.gms.internal.measurement.z1_2
import e2.h_2
import kotlin.jvm.internal.r_2
import kotlin.jvm.internal.y_2
import zb.k_2

/**
 * Holds one DataStore built from name. SwitchedLambda case 0 supplies the migrations, and the
 * scope built here runs the store's coroutines.
 */
class PreferencesStore(context: Context, name: String) {
    val storeName: String = name
    val threadLocalHolder: ThreadLocal<Any?> = ThreadLocal()
    val dataStore: j

    init {
        val migrationsProvider: k_2 = SwitchedLambda(0, this)
        val ioScheduler = Zc.d_2.X
        val job: p0 = Tc.y_2.d()
        // The new job is combined with ioScheduler, so the store's work is tied to this job and
        // not to the caller's.
        val scope: Xc.d_2 = Tc.y_2.b(I.e_2.x(ioScheduler, job))
        val delegate = kB(name, migrationsProvider, scope)
        // The DataStore is built once, under the delegate's lock.
        val cached = delegate.c as e2.d_2?
        this.dataStore = cached ?: synchronized(delegate.d) {
            // Checked again inside the lock, because another thread may have stored an instance
            // between the unlocked read and taking the lock.
            if (delegate.c == null) {
                // Only the application context reaches the migrations and the file producer, so
                // the passed context is not held by them.
                val applicationContext = context.applicationContext
                val migrations = migrationsProvider.invoke(applicationContext) as List<*>
                val produceFile = F4.a_2(11, applicationContext, delegate)
                val serializer = h_2.a
                val fileProducer = o_2(25, produceFile)
                val coordinatorProducer = Q_2.q
                val storage = S_2(serializer, coordinatorProducer, fileProducer)
                val corruptionHandler = f_2(22, false)
                val initializers = z1_2.F(i_2.a.getInitializer(migrations))
                val dataStoreImpl = N_2(storage, initializers, corruptionHandler, scope)
                val preferencesDataStore = e2.d_2(dataStoreImpl)
                delegate.c = e2.d_2(preferencesDataStore)
            }
            // Every caller gets the single stored instance, including threads that waited on the
            // lock.
            delegate.c as e2.d_2
        }
    }

    fun edit(transform: k_2) {
        val editBlock = PreferencesEditContinuation(this, transform, null)
        Tc.y_2.A(kotlin.coroutines.j.b, editBlock)
    }

    companion object {
        @JvmField
        val delegatedProperties: Array<v_2> = arrayOf<v_2>(
            y_2.a.g(
                r_2(
                    kotlin.jvm.internal.c_2.NO_RECEIVER,
                    PreferencesStore::class.java,
                    "dataStore",
                    "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;",
                    0
                )
            )
        )
    }
}
