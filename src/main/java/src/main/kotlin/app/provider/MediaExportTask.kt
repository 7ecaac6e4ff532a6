/*
 * Runs one of two background jobs chosen by the constructor. Mode 0 copies a vault item's bytes
 * into a file descriptor. Mode 1 waits for a running import to end, then runs an import behind a
 * progress dialog. The mode field picks the branch in each callback. The state field holds the
 * descriptor in mode 0 and the dialog controller in mode 1.
 */
package app.provider

import android.content.Context
import android.os.AsyncTask
import android.os.ParcelFileDescriptor
import android.util.Log
import android.widget.Toast
import app.dialog.ProgressDialogController
import app.fileops.InputStreamHolder
import app.media3.VaultMediaItem
import app.util.closeQuietly
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.VaultImporter
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class MediaExportTask : AsyncTask<Any?, Any?, Any?> {
    private val mode: Int
    /**
     * Null in mode 1 until onPreExecute runs. The cast in onPostExecute depends on that order,
     * which AsyncTask keeps when the task is started with execute.
     */
    private var state: Any? = null
    private val payload: Any

    constructor(pfd: ParcelFileDescriptor, mediaItem: VaultMediaItem) {
        mode = 0
        state = pfd
        payload = mediaItem
    }

    constructor(context: Context) {
        mode = 1
        payload = context
    }

    override fun doInBackground(vararg params: Any?): Any? {
        when (mode) {
            0 -> {
                val pfd = state as ParcelFileDescriptor
                val out: OutputStream = FileOutputStream(pfd.fileDescriptor)
                var `in`: InputStreamHolder? = null

                try {
                    `in` = InputStreamHolder.getInputStreamHolder(payload as VaultMediaItem)
                    // Copies in 512 KiB chunks until read returns -1.
                    val buffer = ByteArray(524288)

                    while (true) {
                        val read = `in`!!.read(buffer)
                        if (read == -1) break

                        out.write(buffer, 0, read)
                    }

                    `in`!!.close()
                } catch (e: IOException) {
                    // Read and write errors are only logged, and the finally block closes the
                    // input and the descriptor quietly either way.
                    Log.w("Provider.TAG", "Failure closing pipe", e)
                } finally {
                    closeQuietly(`in`)
                    closeQuietly(pfd)
                }
            }
            1 -> {
                // Polls every 100 ms while another import is flagged as running; an interrupt is
                // swallowed and polling goes on.
                while (VaultImporter.importing.get()) {
                    try {
                        Thread.sleep(100L)
                    } catch (e: InterruptedException) {
                    }
                }

                VaultImporter.runImport(payload as Context)
                return true
            }
        }

        return null
    }

    override fun onPostExecute(result: Any?) {
        if (mode == 1) {
            if (result != true) {
                Toast.makeText(payload as Context, R.string.export_media_failed, Toast.LENGTH_LONG).show()
            }

            val c = state as ProgressDialogController
            c.dismiss()
        } else {
            super.onPostExecute(result)
        }
    }

    override fun onPreExecute() {
        if (mode == 1) {
            val context = payload as Context
            val c = ProgressDialogController(context.getString(R.string.please_wait), true)
            c.message = context.getString(R.string.importing_media)
            c.scheduleTimeout()

            state = c
        } else {
            super.onPreExecute()
        }
    }

    override fun onProgressUpdate(vararg values: Any?) {
        if (mode != 1) {
            super.onProgressUpdate(*values)
        }
    }
}
