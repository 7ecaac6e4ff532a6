/*
 * Produces values lazily: computeNext must either store a value in nextValue and set state to 1,
 * or set state to 2 when there are no more.
 */
package collections.view;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class SequenceIterator implements Iterator, KMappedMarker {

    // 0: next value not computed, 1: value ready, 2: done, 3: computing or failed
    public int state;
    public Object nextValue;

    @Override
    public final boolean hasNext() {
        int i = this.state;
        if (i == 0) {
            // State is set to 3 before computeNext runs. If computeNext throws, it stays 3, and
            // every later hasNext throws IllegalArgumentException.
            this.state = 3;
            computeNext();
            return this.state == 1;
        }
        if (i == 1) {
            return true;
        }
        if (i == 2) {
            return false;
        }
        throw new IllegalArgumentException("hasNext called when the iterator is in the FAILED state.");
    }

    @Override
    public final Object next() {
        int i = this.state;
        if (i == 1) {
            Object obj = this.nextValue;
            // Resetting to 0 makes the next call compute a fresh value instead of returning this
            // one again.
            this.state = 0;
            return obj;
        }
        // next() without an earlier hasNext() computes directly. If computeNext ends in state 2,
        // NoSuchElementException is thrown.
        if (i != 2) {
            this.state = 3;
            computeNext();
            if (this.state == 1) {
                Object obj2 = this.nextValue;
                this.state = 0;
                return obj2;
            }
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public abstract void computeNext();

}
