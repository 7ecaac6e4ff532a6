package app.media.loader

import android.net.Uri
import app.dialog.ProgressDialogController
import app.media3.VaultMediaItem
import app.provider.VaultImporter
import com.brivinor.lightspeed.ImportResult

/**
 * One way of turning the uris shared to the app into vault items. MediaMoverActivity tries its
 * loaders in turn; a loader returns null when the uris are not of its kind (or none could be
 * read), otherwise the result of the import.
 */
abstract class MediaLoader {
    abstract fun loadFromUris(uris: ArrayList<Uri>): ImportResult?
}

/**
 * The import call of the loaders: VaultImporter.importItems over any list of items.
 */
fun VaultImporter.importFiles(items: List<VaultMediaItem>, progressDialog: ProgressDialogController, callback: () -> Any?): ImportResult =
    importItems(ArrayList(items), progressDialog, callback)
