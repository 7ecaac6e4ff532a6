package encoding

/**
 * Hex text of digests, as the settings store password and answer hashes.
 */
object HashEncoder {
    private val digits = "0123456789abcdef".toCharArray()

    /**
     * Two lowercase hex digits per byte, most significant first: {0x0f, 0xa0} gives "0fa0".
     */
    @JvmStatic
    fun toHex(bytes: ByteArray): String {
        val out = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            val v = bytes[i].toInt() and 0xff
            out[i * 2] = digits[v ushr 4]
            out[i * 2 + 1] = digits[v and 0x0f]
        }
        return String(out)
    }
}
