package b8;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Immutable maps (Guava's ImmutableMap).
 */
public final class S_2 {
	private S_2() {}

	/**
	 * The map of the four pairs, iterated in the given order.
	 */
	public static <K, V> Map<K, V> c(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
		return ImmutableMap.of(k1, v1, k2, v2, k3, v3, k4, v4);
	}
}
