/*
 * A read-only set over a PersistentMapWrapper, where kind 0 shows its entries and any other kind
 * shows its keys. Size and membership are answered by the owner. Iteration hands out a
 * ReadOnlyIterator built with the owner and 0 or 1 to match the kind.
 */
package app.collections.readonly

import collections.view.SetBase

class PersistentMapSetView(val owner: PersistentMapWrapper, val kind: Int) : SetBase() {
    override fun contains(element: Any?): Boolean {
        when (kind) {
            0 -> {
                if (element is Map.Entry<*, *>) {
                    val entry = element
                    val key: Any? = entry.key
                    val value: Any? = owner.get(key)
                    // When the entry's value is null, a null from get is accepted only if
                    // containsKey confirms the key is stored. So entry (k, null) matches only a k
                    // that is actually present.
                    if (entry.value == null) {
                        return value == null && owner.containsKey(entry.key)
                    }
                    return value == entry.value
                }
                return false
            }
            else -> {
                // Key membership goes straight to the wrapped PersistentHashMap rather than
                // through the wrapper.
                if (owner.map.containsKey(element)) return true
                return false
            }
        }
    }

    override fun viewSize(): Int {
        when (kind) {
            0 -> return owner.mapSize()
            else -> return owner.mapSize()
        }
    }

    override fun iterator(): Iterator<Any?> {
        when (kind) {
            0 -> return ReadOnlyIterator(owner, 0)
            else -> return ReadOnlyIterator(owner, 1)
        }
    }
}
