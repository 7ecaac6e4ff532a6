package app.dispatch2

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import app.fileops.DocumentFileWrapper
import app.media.loader.ContentUriMediaLoader
import app.vaultlist.VaultListAdapter
import saf.DocumentFile
import com.brivinor.lightspeed.ImportResult
import com.brivinor.lightspeed.R
import com.brivinor.sharetohide.MediaMoverActivity

/**
 * Runs one of several small tasks, selected by [kind], on [target].
 */
class TaskRunner(private val kind: Int, private val target: Any) : Runnable {

    override fun run() {
        when (kind) {
            // The adapter's entries were replaced; the list redraws them.
            11 -> (target as VaultListAdapter).notifyDataSetChanged()

            // Off the main thread: the shared media are moved into the chosen vault by the first
            // loader that accepts their URIs, and the outcome is reported on the main thread.
            15 -> {
                val activity = target as MediaMoverActivity
                val uris = sharedUris(activity.intent)
                var result: ImportResult? = null
                for (handler in activity.handlers) {
                    result = handler.loadFromUris(uris)
                    if (result != null) {
                        break
                    }
                }
                activity.runOnUiThread(TaskRunner2(uris, result ?: ImportResult(), activity, 5))
            }

            // Google Photos refused access to a shared item that is only in the cloud.
            16 -> {
                val loader = target as ContentUriMediaLoader
                Toast.makeText(loader.activity, R.string.share_google_photos_denied, Toast.LENGTH_LONG).show()
            }

            // The file is gone; its directory and the directories above it are removed while they
            // are empty.
            21 -> {
                val wrapper = target as DocumentFileWrapper
                var directory: DocumentFile? =
                    if (wrapper.documentFile.isDirectory()) wrapper.documentFile else wrapper.documentFile.parentFile
                while (directory != null && directory.listFiles().isEmpty()) {
                    val parent = directory.parentFile
                    if (!directory.delete()) {
                        break
                    }
                    directory = parent
                }
            }

            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }

    companion object {
        @Suppress("DEPRECATION")
        private fun sharedUris(intent: Intent): ArrayList<Uri> {
            val uris = ArrayList<Uri>()
            when (intent.action) {
                Intent.ACTION_SEND -> {
                    val uri = if (Build.VERSION.SDK_INT >= 33) {
                        intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                    } else {
                        intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    }
                    if (uri != null) {
                        uris.add(uri)
                    }
                }
                Intent.ACTION_SEND_MULTIPLE -> {
                    val list = if (Build.VERSION.SDK_INT >= 33) {
                        intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
                    } else {
                        intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                    }
                    if (list != null) {
                        uris.addAll(list)
                    }
                }
            }
            return uris
        }
    }
}
