/*
 * Cache key whose identity is the string key plus the extras map kept after n0_2.F, so keys with
 * equal key and extras match in hashed lookups.
 */
package app.cache

import com.google.android.gms.internal.play_billing.n0_2

class CacheKey(
    val key: String,
    extras: Map<String, Any?> = emptyMap(),
) {
    val extras: Map<String, Any?> = n0_2.F(extras)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheKey) return false
        return key == other.key && extras == other.extras
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        // Both fields are combined with the usual multiplier of 31, matching the fields that
        // equals compares.
        result = 31 * result + extras.hashCode()
        return result
    }

    override fun toString(): String {
        return "Key(key=$key, extras=$extras)"
    }
}
