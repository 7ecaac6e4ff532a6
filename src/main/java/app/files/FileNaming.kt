package app.files

/**
 * Vault data files are named after their creation time in base 36 (see generateUniqueVaultFile),
 * so comparing the first prefixLength characters of two names orders them by creation time.
 */
object FileNaming {
    @JvmField
    val prefixLength: Int = java.lang.Long.toString(System.currentTimeMillis(), Character.MAX_RADIX).length
}
