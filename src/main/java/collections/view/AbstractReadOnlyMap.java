/*
 * Gives map view classes entry, key and value views plus a size. Every member casts this to
 * StateMap, so a subclass that is not a StateMap fails with ClassCastException on first use.
 */
package collections.view;

import composition.StateMap;
import mapviews.MapSetView;
import mapviews.MapValuesView;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.markers.KMutableMap;

// Views over the backing StateMap; mode 0 selects entries, mode 1 keys.
public abstract class AbstractReadOnlyMap extends AbstractMap implements Map, KMutableMap {
    @Override
    public final Set entrySet() {
        // A new view is built on every call, and it reads the live map instead of a copy made
        // here.
        return new MapSetView(0, (StateMap) this);
    }

    @Override
    public final Set keySet() {
        return new MapSetView(1, (StateMap) this);
    }

    @Override
    public final int size() {
        // Size comes straight from the StateMap's count field.
        return ((StateMap) this).count;
    }

    @Override
    public final Collection values() {
        return new MapValuesView(0, (StateMap) this);
    }
}
