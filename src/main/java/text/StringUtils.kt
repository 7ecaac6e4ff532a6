package text

/**
 * The string helpers of the Kotlin runtime in call form.
 */
object StringUtils {
    fun replace(text: String, oldValue: String, newValue: String, ignoreCase: Boolean): String =
        text.replace(oldValue, newValue, ignoreCase)
}
