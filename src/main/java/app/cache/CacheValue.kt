/*
 * Cache entry pairing a k_2 value with its own extras map, so two entries match only when both the
 * k_2 value and the extras are equal.
 */
package app.cache

import coil3.k_2
import com.google.android.gms.internal.play_billing.n0_2

class CacheValue(
    val image: k_2,
    extras: Map<String, Any?>,
) {
    val extras: Map<String, Any?> = n0_2.F(extras)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheValue) return false
        // The same k_2 value with different extras gives unequal entries.
        return image == other.image && extras == other.extras
    }

    override fun hashCode(): Int {
        var result = image.hashCode()
        result = 31 * result + extras.hashCode()
        return result
    }

    override fun toString(): String {
        return "Value(image=$image, extras=$extras)"
    }
}
