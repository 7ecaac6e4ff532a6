/*
 * Adapts an ArrayList to the list base class. Every index passes through a CollectionUtils mapping
 * before it reaches the backing list, and iteration goes through D_2 iterators over this view, not
 * the list's own.
 */
package collections.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public final class ArrayListView extends ListAdapterBase {
    public final ArrayList items;

    public ArrayListView(ArrayList arrayList) {
        // super(0) picks the base constructor that ignores its argument.
        super(0);
        this.items = arrayList;
    }

    @Override
    public final void add(int index, Object obj) {
        // Insertion uses mapInsertIndex, while get, set and removeAt use mapElementIndex, so
        // insert positions and element positions are translated separately.
        this.items.add(CollectionUtils.mapInsertIndex(index, this), obj);
    }

    @Override
    public final void clear() {
        this.items.clear();
    }

    @Override
    public final int getSize() {
        return this.items.size();
    }

    @Override
    public final Object removeAt(int index) {
        return this.items.remove(CollectionUtils.mapElementIndex(index, this));
    }

    @Override
    public final Object get(int index) {
        return this.items.get(CollectionUtils.mapElementIndex(index, this));
    }

    @Override
    public final Object set(int index, Object obj) {
        return this.items.set(CollectionUtils.mapElementIndex(index, this), obj);
    }

    @Override
    public final Iterator iterator() {
        // iterator() and listIterator() both start at position 0; listIterator(index) starts at
        // the given position.
        return new androidx.compose.runtime.snapshots.D_2(this, 0);
    }

    @Override
    public final ListIterator listIterator() {
        return new androidx.compose.runtime.snapshots.D_2(this, 0);
    }

    @Override
    public final ListIterator listIterator(int index) {
        return new androidx.compose.runtime.snapshots.D_2(this, index);
    }
}
