package app.compat2

import android.content.ContentProviderClient
import android.os.Build
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Small shared pieces: a cached icon of the pager's bottom bar, and the release of a content
 * provider client.
 */
object CompatHelpers {
    /**
     * The crop icon of the image bottom bar, built on first use and kept.
     */
    @JvmField
    var sharedHolder: ImageVector? = null

    /**
     * Closes the client with close() where the platform has it (Android 7 and later), otherwise
     * with release().
     */
    @JvmStatic
    fun closeClient(client: ContentProviderClient) {
        if (Build.VERSION.SDK_INT >= 24) client.close() else @Suppress("DEPRECATION") client.release()
    }
}
