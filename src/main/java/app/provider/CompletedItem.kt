package app.provider

import app.media3.VaultMediaItem
import java.io.File

/**
 * One item that UnvaultWorker has copied out of the vault: the vault item and the file it was
 * copied to. Unvaulter sets done once the media index lists that file.
 */
class CompletedItem {
    lateinit var item: VaultMediaItem
    var targetFile: File? = null
    var failed: Boolean = false
    var done: Boolean = false

    val mediaItem: VaultMediaItem
        get() = item

    val file: File?
        get() = targetFile
}
