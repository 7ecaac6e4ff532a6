/*
 * Iterates over a PersistentMapWrapper's map by forwarding hasNext and next to a
 * ReadOnlyDelegateIterator, and rejects remove. Each method switches on the mode, but every branch
 * builds or calls the delegate the same way and always passes 1 to its constructor, so the mode
 * does not change what is returned.
 */
package app.collections.readonly;

import app.collections.iteration.ReadOnlyDelegateIterator;
import app.collections.markers.ReadOnlyIteratorMarker;
import java.util.Iterator;

public final class ReadOnlyIterator implements Iterator, ReadOnlyIteratorMarker {
    /**
     * Any int is accepted; values other than 0 and 1 take the default branches.
     */
    public final int mode;
    public final ReadOnlyDelegateIterator delegate;

    public ReadOnlyIterator(PersistentMapWrapper wrapper, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.delegate = new ReadOnlyDelegateIterator(wrapper.map, 1);
                return;
            case 2:
                this.delegate = new ReadOnlyDelegateIterator(wrapper.map, 1);
                return;
            default:
                this.delegate = new ReadOnlyDelegateIterator(wrapper.map, 1);
                return;
        }
    }

    @Override
    public final boolean hasNext() {
        switch (this.mode) {
            case 0:
                return this.delegate.hasNext();
            case 1:
                return this.delegate.hasNext();
            default:
                return this.delegate.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (this.mode) {
            case 0:
                {
                    ReadOnlyDelegateIterator delegate = this.delegate;
                    // getClass() only dereferences the delegate, so a null delegate throws
                    // NullPointerException before advance is reached.
                    delegate.getClass();
                    return delegate.advance();
                }
            case 1:
                {
                    ReadOnlyDelegateIterator delegate = this.delegate;
                    delegate.getClass();
                    return delegate.advance();
                }
            default:
                return this.delegate.advance();
        }
    }

    @Override
    public final void remove() {
        switch (this.mode) {
            case 0:
                // Every mode throws, so nothing can be removed through this iterator.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 1:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
