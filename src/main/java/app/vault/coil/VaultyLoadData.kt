package app.vault.coil

import android.net.Uri

/**
 * A data class that carries all information needed to load and decode
 * a vault item. Passed as the request data to Coil.
 */
data class VaultyLoadData(
    val uri: Uri,
    val orientation: Int,
    val mimeType: String?,
    val width: Int = 0,
    val height: Int = 0,
) {
    /**
     * The empty companion lets extensions be declared as VaultyLoadData.xxx.
     */
    companion object
}
