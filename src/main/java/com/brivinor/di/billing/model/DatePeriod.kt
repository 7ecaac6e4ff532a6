/*
 * Parses period text into years, months and days, using the groups of PeriodRegex's pattern. Group
 * 1 carries an optional sign, and groups 2 to 5 carry years, months, weeks and days. Weeks are
 * folded into days at seven days each. Every failure surfaces as a generic Exception with the same
 * message.
 */
package com.brivinor.di.billing.model

data class DatePeriod(
    val years: Int,
    val months: Int,
    val days: Int
) {
    companion object {
        /**
         * True only when the group matched (start is not -1), is exactly one character long, and
         * that character is c.
         */
        private fun charMatch(text: CharSequence, s: Int, e: Int, c: Char): Boolean {
            return s >= 0 && e == s + 1 && text[s] == c
        }

        /**
         * An unmatched group has start -1, so its component counts as 0; multiplied is the sign,
         * either 1 or -1.
         */
        private fun parseNumber(text: CharSequence, s: Int, e: Int, multiplied: Int): Int {
            if (s < 0 || e < 0) {
                return 0
            }

            // Digits beyond the Int range throw NumberFormatException here, which parse converts
            // into the generic exception.
            val num = text.subSequence(s, e).toString().toInt(radix = 10)

            return try {
                Math.multiplyExact(num, multiplied)
            } catch (ex: ArithmeticException) {
                throw Exception("Text cannot be parsed to a Period")
            }
        }

        fun parse(text: CharSequence): DatePeriod {
            val matcher = PeriodRegex.pattern.matcher(text)
            if (matcher.matches()) {
                var negate = 1
                // A leading '-' negates every component, not just the first.
                if (charMatch(text, matcher.start(1), matcher.end(1), '-')) {
                    negate = -1
                }

                val yearStart = matcher.start(2)
                val yearEnd = matcher.end(2)
                val monthStart = matcher.start(3)
                val monthEnd = matcher.end(3)
                val weekStart = matcher.start(4)
                val weekEnd = matcher.end(4)
                val dayStart = matcher.start(5)
                val dayEnd = matcher.end(5)

                // The pattern may match with no component present, so at least one of the four
                // groups is required.
                if (yearStart < 0 && monthStart < 0 && weekStart < 0 && dayStart < 0) {
                    throw Exception("Text cannot be parsed to a Period")
                }

                try {
                    val years = parseNumber(text, yearStart, yearEnd, negate)
                    val months = parseNumber(text, monthStart, monthEnd, negate)
                    val weeks = parseNumber(text, weekStart, weekEnd, negate)
                    // For example, weeks 2 and days 3 give 3 + 2 × 7 = 17 days, and a negative
                    // sign gives -17.
                    val days = Math.addExact(
                        parseNumber(text, dayStart, dayEnd, negate),
                        Math.multiplyExact(weeks, 7)
                    )
                    return DatePeriod(years, months, days)
                } catch (ex: NumberFormatException) {
                    throw Exception("Text cannot be parsed to a Period")
                }
            } else {
                throw Exception("Text cannot be parsed to a Period")
            }
        }
    }
}
