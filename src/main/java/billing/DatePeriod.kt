/*
 * Parses period text such as "P1Y2M3W4D" into a DatePeriod holding years, months and days, with
 * weeks folded into days. parse matches the whole text against DatePeriodPattern, reads each
 * group's bounds and passes them to parseNumber, which converts the digits and applies the leading
 * sign. A mismatch, a text with no unit, or digits too large for an Int all end in the same "Text
 * cannot be parsed to a Period" exception.
 */
package billing

import java.util.regex.Pattern

/**
 * Units must appear in Y, M, W, D order, each optional and each with its own sign; e.g. "-p1y2w"
 * matches with group 1 "-", group 2 "1", group 4 "2".
 */
private val DatePeriodPattern = Pattern.compile(
    "([-+]?)P" + "(?:([-+]?[0-9]+)Y)?" + "(?:([-+]?[0-9]+)M)?" + "(?:([-+]?[0-9]+)W)?" + "(?:([-+]?[0-9]+)D)?",
    Pattern.CASE_INSENSITIVE,
)

class DatePeriod(val years: Int, val months: Int, val days: Int) {
    companion object {

        /**
         * True only when the group took part in the match and is exactly the one character c.
         */
        private fun charMatch(text: CharSequence, start: Int, end: Int, c: Char) =
            start >= 0 && end == start + 1 && text[start] == c

        /**
         * An absent group has start -1 and yields 0; otherwise the value is multiplied by the
         * outer sign, so "-P-3D" gives -3 * -1 = 3.
         */
        private fun parseNumber(text: CharSequence, start: Int, end: Int, negate: Int) =
            if (start >= 0 && end >= 0) {
                val v = Integer.parseInt(text.subSequence(start, end).toString(), 10)
                try {
                    Math.multiplyExact(v, negate)
                } catch (ex: ArithmeticException) {
                    throw Exception("Text cannot be parsed to a Period")
                }
            } else {
                0
            }

        fun parse(text: CharSequence): DatePeriod {
            val matcher = DatePeriodPattern.matcher(text)
            if (matcher.matches()) {
                val negate = if (charMatch(text, matcher.start(1), matcher.end(1), '-')) -1 else 1
                val yearStart = matcher.start(2)
                val yearEnd = matcher.end(2)
                val monthStart = matcher.start(3)
                val monthEnd = matcher.end(3)
                val weekStart = matcher.start(4)
                val weekEnd = matcher.end(4)
                val dayStart = matcher.start(5)
                val dayEnd = matcher.end(5)

                // A bare "P" matches the pattern but sets no unit group, so it falls through to
                // the throw below.
                if (yearStart >= 0 || monthStart >= 0 || weekStart >= 0 || dayStart >= 0) {
                    return try {
                        val years = parseNumber(text, yearStart, yearEnd, negate)
                        val months = parseNumber(text, monthStart, monthEnd, negate)
                        val weeks = parseNumber(text, weekStart, weekEnd, negate)
                        val days = parseNumber(text, dayStart, dayEnd, negate)
                        // Weeks become days, e.g. "P2W3D" gives 3 + 2 * 7 = 17 days.
                        val totalDays = Math.addExact(days, Math.multiplyExact(weeks, 7))

                        return DatePeriod(years, months, totalDays)
                    } catch (ex: NumberFormatException) {
                        throw Exception("Text cannot be parsed to a Period")
                    }
                }
            }
            throw Exception("Text cannot be parsed to a Period")
        }
    }
}
