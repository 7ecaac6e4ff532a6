/*
 * Comparator over files or vault media items, with the ordering chosen by kind. Files sort by last
 * modified time (newest first), by name descending, or by a fixed-length name prefix. Media items
 * sort by size or date added (largest or newest first), by a natural name order, or by MIME type
 * with size as the tie-break. The caller must pass elements of the type its kind expects, or the
 * casts throw ClassCastException.
 */
package app.sort

import app.files.FileNaming
import app.media3.MediaManager
import app.media3.VaultMediaItem
import app.text.CharUtils
import java.io.File

class SortComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(o: Any?, o2: Any?): Int {
        when (kind) {
            // Arguments are swapped so the newer file comes first.
            0 -> return java.lang.Long.valueOf((o2 as File).lastModified()).compareTo(java.lang.Long.valueOf((o as File).lastModified()))
            2 -> {
                val left = o as VaultMediaItem
                val right = o2 as VaultMediaItem
                // signum of the Long difference gives -1, 0 or 1 without narrowing the Long to
                // Int.
                return java.lang.Long.signum(right.size - left.size)
            }
            3 -> {
                val left = o as VaultMediaItem
                val right = o2 as VaultMediaItem
                return java.lang.Long.signum(right.dateAdded() - left.dateAdded())
            }
            4 -> {
                // Natural order: spaces and leading zeros are skipped, digit runs compare by value
                val left = o as VaultMediaItem
                val right = o2 as VaultMediaItem
                val name = left.displayName()
                val otherName = right.displayName()
                var index = 0
                var otherIndex = 0
                while (true) {
                    var c = CharUtils.charAt(index, name)
                    var c2 = CharUtils.charAt(otherIndex, otherName)
                    // zeros resets on every pass and on every space, so it counts only the zeros
                    // just before the current character.
                    var zeros = 0
                    while (Character.isSpaceChar(c) || c == '0') {
                        if (c == '0') zeros++ else zeros = 0
                        index++
                        c = CharUtils.charAt(index, name)
                    }
                    var otherZeros = 0
                    while (Character.isSpaceChar(c2) || c2 == '0') {
                        if (c2 == '0') otherZeros++ else otherZeros = 0
                        otherIndex++
                        c2 = CharUtils.charAt(otherIndex, otherName)
                    }
                    // For two digit runs the longer run wins, and for equal lengths the first
                    // differing digit decides; for example, "file2" against "file10" gets bias 1
                    // from '2' > '1', then the shorter run ends and bias becomes -1, so "file2"
                    // sorts first.
                    if (Character.isDigit(c) && Character.isDigit(c2)) {
                        val substring = name.substring(index)
                        val substring2 = otherName.substring(otherIndex)
                        var digitIndex = 0
                        var otherDigitIndex = 0
                        var bias = 0
                        while (true) {
                            val f = CharUtils.charAt(digitIndex, substring)
                            val f2 = CharUtils.charAt(otherDigitIndex, substring2)
                            if (!Character.isDigit(f) && !Character.isDigit(f2)) {
                                break
                            }
                            if (!Character.isDigit(f)) {
                                bias = -1
                                break
                            }
                            if (!Character.isDigit(f2)) {
                                bias = 1
                                break
                            }
                            if (f < f2) {
                                if (bias == 0) {
                                    bias = -1
                                }
                            } else if (f > f2) {
                                if (bias == 0) {
                                    bias = 1
                                }
                            } else if (f == '\u0000' && f2 == '\u0000') {
                                break
                            }
                            digitIndex++
                            otherDigitIndex++
                        }
                        // A bias of 0 means the runs are equal, so comparison falls through to the
                        // character check below.
                        if (bias != 0) {
                            return bias
                        }
                    }
                    // At both ends, the zero counts of the last pass decide first, and equal
                    // counts fall back to plain case-sensitive String order.
                    if (c == '\u0000' && c2 == '\u0000') {
                        return if (zeros == otherZeros) name.compareTo(otherName) else zeros - otherZeros
                    }
                    // Other characters compare case-insensitively, one position at a time.
                    val lowerCase = Character.toLowerCase(c)
                    val lowerCase2 = Character.toLowerCase(c2)
                    if (lowerCase < lowerCase2) {
                        return -1
                    }
                    if (lowerCase > lowerCase2) {
                        return 1
                    }
                    index++
                    otherIndex++
                }
            }
            5 -> {
                val left = o as VaultMediaItem
                val right = o2 as VaultMediaItem
                // Ties in MIME type, ignoring case, are broken by MediaManager.sizeSorter.
                val compareToIgnoreCase = left.mimeType().compareTo(right.mimeType(), ignoreCase = true)
                if (compareToIgnoreCase == 0) {
                    return MediaManager.sizeSorter.compare(left, right)
                }
                return compareToIgnoreCase
            }
            // Descending by name: the arguments are swapped.
            6 -> return (o2 as File).name.compareTo((o as File).name)
            else -> {
                val file = o as File
                val file2 = o2 as File
                val prefixLength = FileNaming.prefixLength
                // Precondition: both names must be at least FileNaming.prefixLength characters
                // long, or substring throws StringIndexOutOfBoundsException.
                return file.name.substring(0, prefixLength).compareTo(file2.name.substring(0, prefixLength))
            }
        }
    }
}

/**
 * Each helper returns the item's property of the same name unchanged.
 */
private fun VaultMediaItem.dateAdded(): Long = dateAdded

private fun VaultMediaItem.displayName(): String = displayName

private fun VaultMediaItem.mimeType(): String = mimeType
