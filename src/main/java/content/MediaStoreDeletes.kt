package content

import android.content.ContentResolver
import android.provider.MediaStore
import com.brivinor.data.MediaQueries

/**
 * Removes the device media store's rows with the given ids, and with them their files: the
 * originals of items that were moved into the vault. The vault's own rows are removed with
 * [MediaQueries.deleteByIds].
 */
fun deleteByIds(resolver: ContentResolver, ids: IntArray) {
    try {
        resolver.delete(MediaStore.Files.getContentUri("external"), MediaQueries.buildIdSelection(ids), null)
    } catch (e: SecurityException) {
        e.printStackTrace()
    }
}
