package app.provider

import app.fileops.DocumentFileWrapper2
import app.fileops.StorageEntry
import app.media3.VaultMediaItem
import com.brivinor.lightspeed.FileOperationError

/**
 * One item of an import: the media item, where its bytes come from, the vault file they go to,
 * and why the copy failed (null while it has not failed).
 */
class ImportEntry(
    val item: VaultMediaItem,
    val source: StorageEntry,
    val target: DocumentFileWrapper2
) {
    var error: FileOperationError? = null
}
