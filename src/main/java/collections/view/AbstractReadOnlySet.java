/*
 * Makes size() defer to getSize(), which each subclass must implement. The int constructor ignores
 * its argument.
 */
package collections.view;

import java.util.AbstractSet;
import java.util.Set;

import kotlin.jvm.internal.markers.KMutableSet;

public abstract class AbstractReadOnlySet extends AbstractSet implements Set, KMutableSet {
    public AbstractReadOnlySet() {
    }

    @Override
    public final int size() {
        return getSize();
    }

    public abstract int getSize();

    public AbstractReadOnlySet(int unused) {
    }

}
