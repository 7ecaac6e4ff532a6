/*
 * Mediator live data whose sources can only be attached through addSourceGuarded, which wraps each
 * source's updates in an ObserverAdapter of kind 0 around a SwitchedLambda. The inherited
 * addSource is blocked, and reads go to delegate when one is set.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.callbacks.DefaultValueHolder
import app.dispatch.CallbackDispatcher
import app.prefs.SwitchedLambda

class GuardedLiveData(
    @JvmField val defaultValue: DefaultValueHolder
) : MediatorLiveData<Any?>() {

    @JvmField val helper = CallbackDispatcher(21)
    @JvmField var delegate: LiveData<*>? = null

    companion object {
        @JvmStatic
        fun addSourceGuarded(liveData: GuardedLiveData, source: LiveData<Any?>) {
            val forwarder = SwitchedLambda(4, liveData)
            liveData.superAddSource(source, ObserverAdapter(0, forwarder))
        }
    }

    // Sources can only be added through addSourceGuarded.
    override fun <S> addSource(source: LiveData<S>, observer: Observer<in S>) {
        throw UnsupportedOperationException()
    }

    override fun getValue(): Any? {
        // With no delegate, the default holder object itself is returned, not a value taken from
        // it.
        val current = delegate ?: return defaultValue
        return current.value
    }

    private fun superAddSource(source: LiveData<Any?>, observer: Observer<Any?>) {
        super.addSource(source, observer)
    }
}
