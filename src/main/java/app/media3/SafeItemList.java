/*
 * A copy-on-write list bound to an ItemQuery. The constructor registers a CallbackObserver on the
 * owner and calls its onChanged once, so the observer runs before any change from the owner.
 * Listeners can register on the DataSetObservable, and lazyHolder defers building its
 * ServiceProvider value until first use.
 */
package app.media3;

import android.database.DataSetObservable;

import java.util.concurrent.CopyOnWriteArrayList;

import app.actioncenter.CallbackObserver;
import app.providers.ServiceProvider;
import app.storage2.StorageVolumeInfo;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class SafeItemList extends CopyOnWriteArrayList {
    public final DataSetObservable observable;
    public final ItemQuery owner;
    public final Lazy lazyHolder;
    public boolean changed;

    public SafeItemList(final ItemQuery owner) {
        this.owner = owner;
        this.observable = new DataSetObservable();
        final CallbackObserver observer = new CallbackObserver(5, this);
        this.lazyHolder = LazyKt.lazy(new ServiceProvider(26));
        owner.registerObserver(observer);
        observer.onChanged();
    }

    @Override
    public final boolean contains(final Object o) {
        // Only null or a StorageVolumeInfo is searched for; any other argument gets false here, -1
        // from indexOf and lastIndexOf, and false from remove, without searching.
        return (o != null && !(o instanceof StorageVolumeInfo)) ? false : super.contains((Object)o);
    }

    @Override
    public final int indexOf(final Object o) {
        return (o != null && !(o instanceof StorageVolumeInfo)) ? -1 : super.indexOf((Object)o);
    }

    @Override
    public final int lastIndexOf(final Object o) {
        return (o != null && !(o instanceof StorageVolumeInfo)) ? -1 : super.lastIndexOf((Object)o);
    }

    @Override
    public final boolean remove(final Object o) {
        return (o != null && !(o instanceof StorageVolumeInfo)) ? false : super.remove((Object)o);
    }
}
