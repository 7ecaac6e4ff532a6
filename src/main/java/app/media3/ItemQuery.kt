package app.media3

import android.database.DataSetObservable
import android.database.DataSetObserver

/**
 * The result list of one MediaQuery, handed out by MediaCache.createMediaList and refilled by
 * MediaCache.refreshAll whenever the media cache reloads. Observers hear about every refill.
 */
class ItemQuery(@JvmField val query: MediaQuery) : ArrayList<VaultMediaItem>() {

    /**
     * True once the cache holds the rows this query reads from (see MediaCache.hasMediaFor), so an
     * empty list can be told apart from one that is still loading.
     */
    @JvmField
    var hasMedia: Boolean = false

    @JvmField
    val observable: DataSetObservable = DataSetObservable()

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
