package com.brivinor.media

import android.database.DataSetObservable
import android.database.DataSetObserver

/**
 * The items of one MediaQuery, as MediaItemRAMDatabase hands them out and refills them after each
 * load; observers hear about every refill.
 */
class MediaArrayList(@JvmField val query: MediaQuery) : ArrayList<MediaItem>() {

    /**
     * True once any provider has loaded a set, so an empty list can be told apart from one still
     * loading.
     */
    @JvmField
    var loaded: Boolean = false

    private val observable = DataSetObservable()

    fun registerObserver(observer: DataSetObserver) {
        observable.registerObserver(observer)
    }

    fun unregisterObserver(observer: DataSetObserver) {
        observable.unregisterObserver(observer)
    }

    fun notifyChanged() {
        observable.notifyChanged()
    }

    override fun equals(other: Any?): Boolean = this === other

    override fun hashCode(): Int = System.identityHashCode(this)
}
