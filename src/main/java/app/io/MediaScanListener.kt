/*
 * Starts the worker's queue thread once the media scanner connection is up, so no queued file is
 * scanned before then.
 */
package app.io

import android.media.MediaScannerConnection
import android.net.Uri

class MediaScanListener(val scanner: MediaScanWorker): MediaScannerConnection.MediaScannerConnectionClient {

    override fun onMediaScannerConnected() {
        scanner.start2("AsyncPhotoScanner")
    }

    override fun onScanCompleted(path: String, uri: Uri?) {
    }
}
