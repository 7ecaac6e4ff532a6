package app.player

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.brivinor.data.ShareProvider
import media.MediaFile

/**
 * The player choice of the video pages: [settings] holds "use_default_media_player", and videos
 * for another app are handed over through the share provider's content uri.
 */
class VideoPlaybackManager(val settings: SharedPreferences) {

    fun createExternalPlayerIntent(context: Context, content: MediaFile): Intent {
        val uri = ShareProvider.addSharedItem(context, content)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, content.mimeType)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }
}
