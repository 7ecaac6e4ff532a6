package app.text

import com.brivinor.media.NaturalOrderComparator

/**
 * Character lookups for the natural-order name comparison.
 */
object CharUtils {

    /**
     * The character at [index] of [s], or '\u0000' past its end.
     */
    @JvmStatic
    fun charAt(index: Int, s: String?): Char = NaturalOrderComparator.charAt(s, index)
}
