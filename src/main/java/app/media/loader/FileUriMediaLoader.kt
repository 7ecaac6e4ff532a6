package app.media.loader

import app.actioncenter.ServiceProvider as ActionCenterServiceProvider
import android.net.Uri
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.ImportResult
import app.dialog.ProgressDialogController
import app.dialog.ProgressDialogManager
import app.media3.VaultMediaItem
import app.provider.VaultImporter
import services.ServiceProvider
import java.io.File

class FileUriMediaLoader : MediaLoader() {
    @JvmField
    val settingsLazy: Lazy<AppSettings> = lazy(ServiceProvider(11))

    override fun loadFromUris(uris: ArrayList<Uri>): ImportResult? {
        val first = uris.firstOrNull()
        // Every URI's scheme is checked before the URIs are mapped to file paths.
        if (first == null || uris.any { !it.toString().startsWith("file://", ignoreCase = false) }) {
            return null
        }

        // Any exception during mapping or import returns null, the same as an unsupported scheme.
        return try {
            val items = uris.map { uri ->
                VaultMediaItem(File(uri.path), null)
            }
            val pendingQueue = ProgressDialogManager.progressDialogQueue
            val controller = ProgressDialogController("", true)
            val isEmpty = items.isEmpty()
            val anyIsSpecialFormat = items.any { !it.isSpecialFormat }
            val baseVaultId = (settingsLazy.value as VaultLocation).vaultId
            // Adds 1,000,000 (the hidden files) when at least one item is not special format (a
            // photo or video), as for content uris, e.g. id 5 becomes 1000005.
            val targetVaultId = if (!isEmpty && anyIsSpecialFormat) baseVaultId + 1_000_000 else baseVaultId
            val importer = VaultImporter.create(App.context, targetVaultId)
            importer.importFiles(items, controller, ActionCenterServiceProvider(15))
        } catch (e: Exception) {
            null
        }
    }
}
