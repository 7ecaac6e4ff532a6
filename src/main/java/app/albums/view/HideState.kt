package app.albums.view

import android.os.Environment
import app.dialog.ProgressDialogManager
import app.media3.VaultMediaItem
import app.provider.VaultImporter
import com.brivinor.albums.AlbumsFragment
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R

/**
 * Hides what the camera app just captured: the newest non-empty file that launchCapture created
 * (kind 1 a photo, "JPEG_...", kind 2 a video, "MP4_...") is imported into the open vault.
 */
class HideState(private val fragment: AlbumsFragment, private val kind: Int) : Runnable {
    override fun run() {
        val context = App.context
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return
        val prefix = if (kind == 1) "JPEG_" else "MP4_"
        // A cancelled capture leaves an empty file behind; it is never imported.
        val captured = dir.listFiles { file -> file.isFile && file.name.startsWith(prefix) && file.length() > 0L }
            ?.maxByOrNull { it.lastModified() } ?: return
        val settings = fragment.settings as AppSettings
        val controller = ProgressDialogManager.createMessage(R.string.hiding_item, true)
        try {
            val importer = VaultImporter(context, settings, settings.storage, settings.vaultId)
            val result = importer.importItems(arrayListOf(VaultMediaItem(captured, null)), controller) { Unit }
            // The capture file is only a hand-over from the camera app: it goes once its copy is
            // in the vault, and stays when the import fails.
            if (result.importedCount > 0 && captured.exists()) {
                captured.delete()
            }
        } finally {
            controller.dismiss()
        }
    }
}
