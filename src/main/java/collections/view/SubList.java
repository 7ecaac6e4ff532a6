/*
 * Provides a read-only window over part of another ReadOnlyListBase, moving every index by
 * fromIndex instead of copying any elements.
 */
package collections.view;

import java.util.List;
import java.util.RandomAccess;

public final class SubList extends ReadOnlyListBase implements RandomAccess {
    public final ReadOnlyListBase list;
    public final int fromIndex;
    public final int size;

    public SubList(ReadOnlyListBase readOnlyListBase, int fromIndex, int toIndex) {
        super(0);
        this.list = readOnlyListBase;
        this.fromIndex = fromIndex;
        // The range is checked against the parent list's size. For example, fromIndex 2 and
        // toIndex 5 give a size of 3, and get(1) reads parent element 3.
        ReadOnlyListBase.Companion.checkRangeIndexes$kotlin_stdlib(fromIndex, toIndex, readOnlyListBase.getSize());
        this.size = toIndex - fromIndex;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object get(int index) {
        ReadOnlyListBase.Companion.checkElementIndex$kotlin_stdlib(index, this.size);
        return this.list.get(this.fromIndex + index);
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        ReadOnlyListBase.Companion.checkRangeIndexes$kotlin_stdlib(fromIndex, toIndex, this.size);
        // A nested sublist adds this window's offset and points at the same base list, so reads
        // never pass through chained SubList layers.
        return new SubList(this.list, this.fromIndex + fromIndex, this.fromIndex + toIndex);
    }
}
