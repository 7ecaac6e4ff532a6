/*
 * Adapts a PersistentHashMap to MapBase, so size, lookup and key tests all pass through to the
 * wrapped map. Entries and keys are PersistentMapSetView objects of kind 0 and 1, and values come
 * from a CollectionView. equals compares the underlying trie nodes directly when the other side is
 * another wrapper or a PersistentHashMap, and uses MapBase's equality for any other Map. EMPTY
 * wraps an empty map.
 */
package app.collections.readonly

import collections.view.MapBase
import common.CollectionView
import persistent.PersistentHashMap
import persistent.PersistentHashMapBuilder

class PersistentMapWrapper(val map: PersistentHashMap) : MapBase() {
    override fun createEntries(): Set<Any?> {
        return PersistentMapSetView(this, 0)
    }

    override fun createKeys(): Set<Any?> {
        return PersistentMapSetView(this, 1)
    }

    override fun mapSize(): Int {
        return map.size
    }

    override fun containsKey(key: Any?): Boolean {
        return map.containsKey(key)
    }

    override fun createValues(): Collection<Any?> {
        return CollectionView(4, this)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is Map<*, *>) {
            return false
        }
        val map = this.map
        // A size mismatch decides inequality before any node is walked.
        if (map.size != other.size) {
            return false
        }
        if (other is PersistentMapWrapper) {
            // Both sides expose a node, so equalsWith compares the tries directly using the ==
            // comparator.
            return map.node.equalsWith(other.map.node, EqualityFunction.KEY_EQUALITY)
        }
        // Other read-only collections, builders and plain maps all fall back to MapBase's
        // comparison.
        if (other is ReadOnlyCollectionBase) {
            return super.equals(other)
        }
        if (other is PersistentHashMap) {
            return map.node.equalsWith(other.node, EqualityFunction.VALUE_EQUALITY)
        }
        if (other is PersistentHashMapBuilder) {
            return super.equals(other)
        }
        return super.equals(other)
    }

    override fun get(key: Any?): Any? {
        return map.get(key)
    }

    companion object {
        @JvmField
        val EMPTY: PersistentMapWrapper

        init {
            EMPTY = PersistentMapWrapper(PersistentHashMap.Companion.emptyOf())
        }
    }
}
