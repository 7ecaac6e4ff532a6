package app.media.loader

import android.net.Uri
import com.brivinor.lightspeed.ImportResult

/**
 * One way of turning the uris shared to the app into vault items. MediaMoverActivity tries its
 * loaders in turn; a loader returns null when the uris are not of its kind (or none could be
 * read), otherwise the result of the import.
 */
abstract class MediaLoader {
    abstract fun loadFromUris(uris: ArrayList<Uri>): ImportResult?
}
