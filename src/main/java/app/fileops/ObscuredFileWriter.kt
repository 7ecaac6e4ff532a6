/*
 * Opens a file for writing as a raw OutputStream wrapped in a PooledBufferedOutputStream,
 * optionally starting the content with the "obscured" header bytes. The wrapper constructor writes
 * the header through the buffered writer, while the File constructor writes it straight to the raw
 * stream before wrapping. close closes the writer, then the stream, ignoring errors.
 */
package app.fileops

import app.io.PooledBufferedOutputStream
import app.util.closeQuietly
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class ObscuredFileWriter : Closeable {
    private val stream: OutputStream
    val writer: PooledBufferedOutputStream

    val bufferedOutput: PooledBufferedOutputStream
        get() = writer

    val output: OutputStream
        get() = stream

    @Throws(IOException::class)
    constructor(wrapper: DocumentFileWrapper, obscure: Boolean) {
        stream = wrapper.openOutputStream2(false) ?: throw IOException("Cannot write $wrapper")
        writer = PooledBufferedOutputStream(stream)
        if (obscure) {
            writer.write("obscured".toByteArray())
        }
    }

    @Throws(IOException::class)
    constructor(file: File, obscure: Boolean) {
        // Missing parent directories are created; FileOutputStream with append false truncates any
        // existing content.
        file.parentFile?.mkdirs()
        stream = FileOutputStream(file, false)
        if (obscure) {
            // Header that marks obscured content
            try {
                stream.write("obscured".toByteArray())
            } catch (e: IOException) {
                // The raw stream is closed before rethrowing because the caller never gets an
                // object whose close would release it.
                stream.closeQuietly()
                throw e
            }
        }
        writer = PooledBufferedOutputStream(stream)
    }

    override fun close() {
        writer.closeQuietly()
        stream.closeQuietly()
    }
}
