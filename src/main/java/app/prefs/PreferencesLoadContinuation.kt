/*
 * Runs one read of the store's preferences data as a resumable step machine: m builds a fresh
 * instance through a and drives n, which issues the read at label 0 and, if the read suspends,
 * receives its outcome at label 1 when resumed.
 */
package app.prefs

import Tc.w_2
import kotlinx.coroutines.flow.U_2
import nb.A_2
import rb.i_2
import zb.n_2

/**
 * Reads the first preferences snapshot of [store] and returns its map.
 */
class PreferencesLoadContinuation(val store: PreferencesStore, completion: kotlin.coroutines.d_2?) : i_2(2, completion), n_2 {
    /**
     * 0 before the read is issued and 1 after it; n throws on any other value.
     */
    var label = 0

    override fun a(value: Any?, completion: kotlin.coroutines.d_2): kotlin.coroutines.d_2 {
        return PreferencesLoadContinuation(this.store, completion)
    }

    override fun m(value: Any?, value1: Any?): Any? {
        return (a(value as w_2, value1 as kotlin.coroutines.d_2) as PreferencesLoadContinuation).n(A_2.a)
    }

    override fun n(result: Any?): Any? {
        var outcome = result
        val suspended = qb.a_2.COROUTINE_SUSPENDED
        when (this.label) {
            0 -> {
                C.c_2.w(outcome)
                val data = this.store.dataStore.data
                // Set before the call so that a suspended read resumes into the label 1 branch.
                this.label = 1
                outcome = U_2.l(data, this)
                if (outcome === suspended) {
                    return suspended
                }
            }

            1 -> {
                C.c_2.w(outcome)
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        val preferences = outcome as e2.b_2?
        return if (preferences != null) {
            preferences.a()
        } else {
            ob.w_2.b
        }
    }
}
