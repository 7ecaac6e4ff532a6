/*
 * Supplies a vault file as upload content, with an eight-byte marker placed ahead of the file's
 * own stream. The reported length adds those bytes only when the holder is not obscured.
 */
package com.velrenix.drive

import com.google.api.client.http.AbstractInputStreamContent
import com.google.api.client.util.Preconditions
import com.brivinor.storage.FileHelper.InputStreamHolder
import app.util.closeQuietly
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.SequenceInputStream

/**
 * Upload content that sends a vault file's stream behind a short marker.
 */
class VaultContent(type: String?, file: File?) : AbstractInputStreamContent(type) {

    /**
     * A null file is rejected here at construction.
     */
    val file: File? = Preconditions.checkNotNull(file)
    /**
     * Holds the most recently opened stream so that setCloseInputStream can close it. Each
     * getInputStream call replaces it.
     */
    private var inputstreamHolder: InputStreamHolder? = null

    @Throws(FileNotFoundException::class)
    override fun getInputStream(): InputStream {
        // Each call opens a fresh holder from the file, which is why retrySupported can return
        // true.
        return try {
            inputstreamHolder = InputStreamHolder.getInputStreamHolder(file)
            SequenceInputStream(
                ByteArrayInputStream("obscured".toByteArray(Charsets.UTF_8)),
                inputstreamHolder
            )
        } catch (ex: IOException) {
            // An open failure is rethrown without its original cause or message.
            throw FileNotFoundException()
        }
    }

    override fun getLength(): Long = try {
        val holder = InputStreamHolder.getInputStreamHolder(file)
        // The 8 marker bytes are counted only for a non-obscured holder. A 1000-byte file gives 1008.
        // If opening fails, the plain file length is used.
        try {
            file!!.length() + (if (holder!!.isObscured) 0 else 8)
        } finally {
            holder.closeQuietly()
        }
    } catch (ignored: IOException) {
        file!!.length()
    }

    override fun retrySupported(): Boolean = true

    override fun setCloseInputStream(closeInputStream: Boolean): VaultContent {
        if (closeInputStream) {
            inputstreamHolder.closeQuietly()
        }
        // The superclass returns this same object, so the cast keeps the fluent type.
        return super.setCloseInputStream(closeInputStream) as VaultContent
    }

    override fun setType(type: String): VaultContent = super.setType(type) as VaultContent
}
