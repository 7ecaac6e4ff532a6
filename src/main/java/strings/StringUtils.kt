package strings

/**
 * The string helpers of the Kotlin runtime in call form.
 */
object StringUtils {
    fun contains(text: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean =
        text.contains(other, ignoreCase)
}
