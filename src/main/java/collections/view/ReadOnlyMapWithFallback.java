/*
 * Describes a read-only map that also exposes a fallback object.
 */
package collections.view;

import java.util.Map;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface ReadOnlyMapWithFallback extends Map, KMappedMarker {
    Object getFallback();
}
