/*
 * Keeps N_2 nodes in an array-backed binary min-heap ordered by compareTo. Each node's q field
 * holds its current array index, so a node can be removed from any position. add and removeAt
 * attach or detach a node through d, then restore heap order with siftUp or a downward loop. swap
 * keeps q in step with every move. The element count lives in a volatile field that is read and
 * written only through SIZE_UPDATER.
 */
package app.heap

import Tc.N_2
import Tc.O_2
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal open class BinaryHeap {
    // Looked up by name by SIZE_UPDATER
    @Volatile private var `_size$volatile` = 0
    var items: Array<N_2?>? = null

    fun add(n: N_2) {
        n.d(this as O_2)
        var a = items
        if (a == null) {
            a = arrayOfNulls<N_2>(4)
            items = a
        } else if (SIZE_UPDATER.get(this) >= a.size) {
            // Doubles the capacity when the array is full; for example, the fifth add grows it
            // from 4 to 8.
            a = a.copyOf(SIZE_UPDATER.get(this) * 2)
            items = a
        }
        val i = SIZE_UPDATER.get(this)
        SIZE_UPDATER.set(this, i + 1)
        a[i] = n
        n.q = i
        siftUp(i)
    }

    fun removeAt(index: Int): N_2 {
        val a = items!!
        var i = index
        SIZE_UPDATER.set(this, SIZE_UPDATER.get(this) - 1)
        // Removing the last slot needs no swap. Otherwise the last node fills the hole and may
        // have to move either up or down.
        if (i < SIZE_UPDATER.get(this)) {
            val last = SIZE_UPDATER.get(this)
            swap(i, last)
            val p = (i - 1) / 2
            if (i > 0 && a[i]!!.compareTo(a[p]!!) < 0) {
                swap(i, p)
                siftUp(p)
            } else {
                while (true) {
                    var min = 2 * i + 1
                    if (min >= SIZE_UPDATER.get(this)) {
                        break
                    }
                    val r = 2 * i + 2
                    if (r < SIZE_UPDATER.get(this) && a[r]!!.compareTo(a[min]!!) < 0) {
                        min = r
                    }
                    if (a[i]!!.compareTo(a[min]!!) > 0) {
                        swap(i, min)
                        i = min
                    } else {
                        break
                    }
                }
            }
        }
        // After the swap, the removed node sits at the old last index, which now equals the new
        // size.
        val n = a[SIZE_UPDATER.get(this)]!!
        n.d(null)
        n.q = -1
        a[SIZE_UPDATER.get(this)] = null
        return n
    }

    fun siftUp(index: Int) {
        var i = index
        while (i > 0) {
            val a = items!!
            val p = (i - 1) / 2
            if (a[p]!!.compareTo(a[i]!!) > 0) {
                swap(i, p)
                i = p
            } else {
                break
            }
        }
    }

    fun swap(i: Int, j: Int) {
        val arr = items!!
        val na = arr[i]!!
        val nb = arr[j]!!
        arr[i] = nb
        arr[j] = na
        na.q = j
        nb.q = i
    }

    companion object {
        @JvmField
        val SIZE_UPDATER: AtomicIntegerFieldUpdater<BinaryHeap> =
            AtomicIntegerFieldUpdater.newUpdater(BinaryHeap::class.java, "_size\$volatile")
    }
}
