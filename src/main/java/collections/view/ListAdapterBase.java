/*
 * Joins the JDK list contract to Kotlin-style members: remove(int) goes to removeAt and size()
 * goes to getSize, and subclasses must implement both. The int constructor ignores its argument.
 */
package collections.view;

import java.util.AbstractList;
import java.util.List;

import kotlin.jvm.internal.markers.KMutableList;

public abstract class ListAdapterBase extends AbstractList implements List, KMutableList {
    public ListAdapterBase() {
    }

    @Override
    public final Object remove(int index) {
        return removeAt(index);
    }

    public abstract Object removeAt(int index);

    @Override
    public final int size() {
        return getSize();
    }

    public abstract int getSize();

    public ListAdapterBase(int unused) {
    }

}
