/*
 * Queries each shared content URI through the activity's content resolver, turns every returned
 * row into a vault media item, and imports all of them in one batch into a vault chosen from the
 * app settings. A security or invalid-argument failure on a URI is counted and later reported as
 * skipped. A null-pointer failure abandons the whole load with null. The returned result also
 * counts imported items whose file path lies under /android/data/.
 */
package app.media.loader

import app.actioncenter.ServiceProvider as ActionCenterServiceProvider
import android.net.Uri
import android.util.Log
import app.MediaColumnIndexes
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.ImportResult
import com.brivinor.sharetohide.MediaMoverActivity
import app.dialog.ProgressDialogController
import app.dispatch2.ActivityComponent
import app.media3.VaultMediaItem
import app.provider.VaultImporter
import services.ServiceProvider

class ContentUriMediaLoader(@JvmField val activity: MediaMoverActivity) : MediaLoader() {
    /**
     * Settings are resolved through ServiceProvider(12) on first access, which happens only when
     * at least one row was collected.
     */
    @JvmField
    val settingsLazy: Lazy<AppSettings> = lazy(ServiceProvider(12))

    override fun loadFromUris(uris: ArrayList<Uri>): ImportResult? {
        var securityErrorCount = 0
        var invalidArgumentCount = 0
        val allItems = mutableListOf<VaultMediaItem>()

        for (uri in uris) {
            try {
                // A null projection and selection return every column of every row, and a null
                // cursor skips the URI without counting it; use closes the cursor even when a row
                // conversion throws.
                activity.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    val columnIndexes = MediaColumnIndexes(cursor)
                    // moveToFirst is false on an empty cursor, so the loop adds nothing; otherwise
                    // the do-while also reads the first row before advancing.
                    if (cursor.moveToFirst()) {
                        do {
                            allItems.add(VaultMediaItem(cursor, columnIndexes, uri))
                        } while (cursor.moveToNext())
                    }
                }
            } catch (e: SecurityException) {
                Log.e("MediaS2HVaulter", "Security exception for URI: " + uri.authority, e)
                securityErrorCount++
                if (uri.authority == "com.google.android.apps.photos.contentprovider") {
                    // For this provider ActivityComponent(16, this) is also posted to the
                    // activity's UI thread; the loop then goes on to the next URI.
                    activity.runOnUiThread(ActivityComponent(16, this))
                }
            } catch (e: IllegalArgumentException) {
                Log.e("MediaS2HVaulter", "Illegal argument for URI: " + uri.authority, e)
                // An invalid argument is counted as skipped and the loop moves on to the next URI.
                invalidArgumentCount++
            } catch (e: NullPointerException) {
                Log.e("MediaS2HVaulter", "Null pointer for URI: " + uri.authority, e)
                // Items gathered from earlier URIs are dropped and later URIs are never queried,
                // so nothing is imported.
                return null
            }
        }

        // When no URI returned rows but some failed, report the failures as skipped without importing.
        if ((securityErrorCount > 0 || invalidArgumentCount > 0) && allItems.isEmpty()) {
            return ImportResult().apply { skippedCount = securityErrorCount + invalidArgumentCount }
        }

        if (allItems.isNotEmpty()) {
            val isEmpty = allItems.isEmpty()
            // Because of the negation this is true when at least one item is not special format.
            val anyIsSpecialFormat = allItems.any { !it.isSpecialFormat }
            val baseVaultId = (settingsLazy.value as VaultLocation).vaultId
            // isEmpty is always false inside this branch, so only the format check decides: vault
            // id 5 with one non-special item gives 1000005, while all special-format items keep 5.
            val targetVaultId = if (!isEmpty && anyIsSpecialFormat) baseVaultId + 1_000_000 else baseVaultId
            val controller = ProgressDialogController(null, true)
            val importer = VaultImporter.create(App.context, targetVaultId)
            val result = importer.importFiles(allItems, controller, ActionCenterServiceProvider(15))
            // Denied and invalid URIs are added to the importer's own skip count.
            result.skippedCount += securityErrorCount + invalidArgumentCount
            for (item in allItems) {
                val file = item.file
                val path = file?.path
                // The match ignores case, so "/Android/data/" counts too; items with no file or no
                // path are never counted.
                if (path != null && path.contains("/android/data/", ignoreCase = true)) {
                    result.androidDataCount++
                }
            }
            return result
        }

        // Reached only when no query returned rows and no URI was denied or invalid.
        return null
    }
}
