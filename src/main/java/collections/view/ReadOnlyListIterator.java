/*
 * Provides a two-way list iterator over a ReadOnlyListBase in which no changes are allowed. The
 * cursor is an inherited index field set up by the DeferrableSurfaceBase constructor. This class
 * adds moving backwards and the index queries, and add and set always throw
 * UnsupportedOperationException.
 */
package collections.view;

import support.DeferrableSurfaceBase;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ReadOnlyListIterator extends DeferrableSurfaceBase implements ListIterator {
    public final ReadOnlyListBase list;

    public ReadOnlyListIterator(ReadOnlyListBase readOnlyListBase, int index) {
        super(9, readOnlyListBase);
        this.list = readOnlyListBase;
        // The start index must lie in 0..size inclusive, so a cursor just past the last element is
        // allowed.
        ReadOnlyListBase.Companion.checkPositionIndex$kotlin_stdlib(index, readOnlyListBase.getSize());
        this.index = index;
    }

    @Override
    public final void add(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final Object previous() {
        // Moving backwards lowers the cursor before reading. From index 2 it returns element 1 and
        // leaves the cursor at 1, so a following next() returns that same element.
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        ReadOnlyListBase readOnlyListBase = this.list;
        int previousIndex = this.index - 1;
        this.index = previousIndex;
        return readOnlyListBase.get(previousIndex);
    }

    @Override
    public final int previousIndex() {
        // Gives -1 when the cursor is at the start, matching the ListIterator contract.
        return this.index - 1;
    }

    @Override
    public final void set(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
