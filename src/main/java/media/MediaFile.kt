package media

import app.fileops.FileUtils
import app.media3.VaultMediaItem

/**
 * The player screens' name for a vault item.
 */
typealias MediaFile = VaultMediaItem

fun MediaFile.displayName(): String = displayName

val MediaFile.rotation: Int
    get() = orientation

val MediaFile.id: Int
    get() = mediaStoreId

/**
 * Changes when the file is replaced or edited, so a cached poster of the old content is not
 * reused.
 */
fun MediaFile.cacheKey(): String = "${file?.absolutePath}:${getDateModified()}:$orientation"

fun MediaFile.fileExtension(): String = FileUtils.getExtension(originalFile?.name ?: file?.name ?: "")
