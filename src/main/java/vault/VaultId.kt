package vault

/**
 * Id of the collection a screen shows: a vault (0 and up) or the device gallery (-1).
 */
data class VaultId(val value: Int) {
    val id: Int
        get() = value

    /**
     * True when the collection is a vault rather than the device gallery.
     */
    val isReady: Boolean
        get() = value >= 0
}
