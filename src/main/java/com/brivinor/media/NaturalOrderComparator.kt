package com.brivinor.media

/**
 * # Natural Order Comparator implementation
 *
 *
 * ## Usage
 *
 * Just call `NaturalOrderComparator.compare(first,second)` passing two strings to get the result based on this algorithm.
 * The result is as usual an integer, greater than 0 if the first object is greater than the second.
 *
 * Be aware that this is useful in order to obtain an "as-human-as-possible" ordering.
 */
object NaturalOrderComparator {

    /**
     * Compare, recognizing numeric strings.
     *
     * @param a first string to compare
     * @param b second string to compare
     *
     * @return a negative number, zero or a positive number if `a` is less than, equal to or greater than `b`
     */
    fun compare(a: String?, b: String?): Int {
        var startA = 0

        var startB = 0

        while (true) {
            // skip over leading spaces or zeros
            var leadingA = charAt(a, startA)
            var leadingB = charAt(b, startB)

            var biasA = 0
            // Spaces and leading zeros are skipped. biasA counts the zeros after the last space,
            // so "007" and "7" compare equal as numbers and only the zero count can separate them.
            while (Character.isSpaceChar(leadingA) || leadingA == '0') {
                if (leadingA == '0') {
                    biasA++
                } else {
                    // ignore spaces * reset bias
                    biasA = 0
                }

                leadingA = charAt(a, ++startA)
            }

            // process leading zeros
            var biasB = 0
            while (Character.isSpaceChar(leadingB) || leadingB == '0') {
                if (leadingB == '0') {
                    biasB++
                } else {
                    // ignore spaces * reset bias
                    biasB = 0
                }

                leadingB = charAt(b, ++startB)
            }

            // Compare the digits (if any) sequences as numbers
            if (Character.isDigit(leadingA) && Character.isDigit(leadingB)) {
                // Digit runs compare by magnitude: "item9" vs "item10" meets '9' vs '1', then "9"
                // runs out first, so the result is -1.
                val result = compareRight(a!!.substring(startA), b!!.substring(startB))
                if (result != 0) {
                    return result
                }
            }

            // No digits
            if (leadingA == 0.toChar() && leadingB == 0.toChar()) {
                // Both strings ended equal apart from zeros: the side with more leading zeros in
                // the last segment sorts later. With equal counts, the case-sensitive String order
                // decides.
                return if (biasA == biasB) {
                    a!!.compareTo(b!!)
                } else {
                    biasA - biasB
                }
            }

            // compare case-insensitively
            leadingA = Character.toLowerCase(leadingA)
            leadingB = Character.toLowerCase(leadingB)

            if (leadingA < leadingB) {
                return -1
            } else if (leadingA > leadingB) {
                return 1
            }

            // Equal characters, including equal digits after compareRight returned 0, advance both
            // strings one step.
            ++startA
            ++startB
        }
    }

    /**
     * Compares the leading digit runs of `a` and `b` as unsigned integers.
     *
     * @param a first string to compare
     * @param b second string to compare
     *
     * @return result of the compared unsigned integer value
     */
    fun compareRight(a: String?, b: String?): Int {
        var startA = 0
        var startB = 0
        var bias = 0

        while (true) {
            val charA = charAt(a, startA)
            val charB = charAt(b, startB)

            // The run that ends first is the shorter number and therefore smaller. Same length:
            // the first differing digit, held in bias, decides ("123" vs "129" gives -1).
            if (!Character.isDigit(charA) && !Character.isDigit(charB)) {
                return bias
            } else if (!Character.isDigit(charA)) {
                return -1
            } else if (!Character.isDigit(charB)) {
                return +1
            } else if (charA < charB) {
                if (bias == 0) {
                    bias = -1
                }
            } else if (charA > charB) {
                if (bias == 0) {
                    bias = +1
                }
            } else if (charA == 0.toChar() && charB == 0.toChar()) {
                return bias
            }

            ++startA
            ++startB
        }
    }

    /**
     * Returns the character `'\u0000'` when the index doesn't exist in the String.
     *
     * If the index exists, returns the character at the specified index in the String.
     *
     * @param s     string to inspect
     * @param index index from which we need the character
     */
    fun charAt(s: String?, index: Int): Char {
        return if (index >= s!!.length) 0.toChar() else s[index]
    }
}
