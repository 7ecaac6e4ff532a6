package app.text

/**
 * Base-36 digits as used in thumbnail cache names.
 */
object Base36 {
    @JvmField
    val DIGITS: CharArray = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray()

    /**
     * The base-36 text of value, with a leading '-' when negative: 71 gives "1z".
     */
    @JvmStatic
    fun toChars(value: Int): CharArray = Integer.toString(value, 36).toCharArray()
}
