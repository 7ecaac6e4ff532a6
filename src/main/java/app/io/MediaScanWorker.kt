/*
 * Queues files and feeds them one at a time to a MediaScannerConnection on a worker thread.
 * connect() opens the connection with a MediaScanListener. When the connection comes up, that
 * listener starts the QueueProcessor thread, which calls processNext for each queued file.
 * disconnect or finish ask the thread to stop, and onStop then drops the connection.
 */
package app.io

import android.content.Context
import android.media.MediaScannerConnection
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference

class MediaScanWorker(val context: Context, currentThread : Boolean) : QueueProcessor<File?>() {

    val mConnection = AtomicReference<MediaScannerConnection>(null)

    init {
        // When false, the caller must call connect, because the queue thread only starts after the
        // connection is established.
        if (currentThread) connect()
    }

    override fun onStop() {
        if (mConnection.get() != null) { mConnection.get()!!.disconnect() }
        mConnection.set(null)
    }

    public override fun processNext() {
        val item = queue.poll() as File

        // Falls back to the absolute path when canonical resolution fails.
        var canonicalPath = item.absolutePath
        try { canonicalPath = item.canonicalPath } catch (ex: IOException) { }

        // Any failure, including a missing connection, is logged and that file is skipped.
        try { mConnection.get()!!.scanFile(canonicalPath, null) }
        catch (ex: Exception) { Log.d("scan_error", "on", ex) }
    }

    val connection: MediaScannerConnection?
        get() = mConnection.get()

    /**
     * LinkedBlockingQueue rejects null, so passing null throws NullPointerException.
     */
    fun addFile(file: File?) = enqueue(file)

    /**
     * Blocks until the queue thread has drained and ended, then returns the milliseconds elapsed
     * since it started.
     */
    fun finish() = awaitFinish()

    /**
     * The queue thread scans what is left, then disconnects (onStop).
     */
    fun disconnect() = requestStop()

    fun connect() {
        val scanListener : MediaScanListener = MediaScanListener(this)
        val scanner = MediaScannerConnection(context, scanListener)
        scanner.connect()
        mConnection.set(scanner)
    }

}
