/*
 * Comparator whose kind picks how state is used: a Rational target ranks Rationals by closeness, a
 * Random shuffles VaultMediaItems, and every other kind compares a function's results as strings
 * through a_2.g; the no-arg constructor gives the shuffle.
 */
package app.layout

import android.support.v4.media.session.a_2
import android.util.Rational
import app.media3.VaultMediaItem
import java.util.Random

/**
 * What is MultiKeyComparator?
 * Its a comparator which implements different Comparator with the same state.
 */
class MultiKeyComparator(val kind: Int, val state: Any?) : Comparator<Any?> {

    constructor() : this(COMPARE_ALL, Random(System.nanoTime()))

    override fun compare(o1: Any?, o2: Any?): Int {
        when (kind) {
            COMPARE_IN_ROW -> {
                o1 as Rational; o2 as Rational
                val r = state as Rational
                val f1 = o1.toFloat()
                val rf1 = r.toFloat()
                // The smaller value is divided by the larger; for example, target 1.5 with item
                // 0.75 gives 0.5, and item 1.5 gives 1.
                val c1: Float = if (f1 > rf1) rf1 / f1 else f1 / rf1
                val f2 = o2.toFloat()
                val rf2 = r.toFloat()
                val c2: Float = if (f2 > rf2) rf2 / f2 else f2 / rf2
                // The arguments are swapped so the item closest to the target sorts first.
                return java.lang.Float.compare(c2, c1)
            }

            COMPARE_ALL -> {
                o1 as VaultMediaItem
                o2 as VaultMediaItem
                val rand = state as Random
                // Each item gets a random index the first time it is compared and keeps it, so the
                // order stays consistent until spareIndex is set back to -1.
                if (o1.spareIndex == -1)
                    o1.spareIndex = rand.nextInt(Int.MAX_VALUE)

                if (o2.spareIndex == -1)
                    o2.spareIndex = rand.nextInt(Int.MAX_VALUE)

                return o1.spareIndex.compareTo(o2.spareIndex) //random comparator
            }
        }
        val fieldExtractor = state as (Any?) -> Any
        val c1 = fieldExtractor(o1).toString()
        val c2 = fieldExtractor(o2).toString()
        return a_2.g(c1, c2)
    }

    private companion object {
        const val COMPARE_IN_ROW = 0
        const val COMPARE_III = 1
        const val COMPARE_ALL = 2
    }

}
