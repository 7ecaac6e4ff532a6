/*
 * Wraps a Storage Access Framework DocumentFile together with the java.io.File path it stands for,
 * and carries out StorageEntry operations through DocumentsContract and the app ContentResolver.
 * The File path names children and parents and is the fallback for directory checks. The
 * SafDocumentFile's mimeType and size fields act as a cache shared by isDirectory, getLength and
 * openWriter, with -1 marking an unknown size.
 */
package app.fileops

import saf.DocumentFile
import saf.SafDocumentFile
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.util.Log
import app.multi.DocumentQueries
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.util.Stack

class DocumentFileWrapper(
    val documentFile: DocumentFile,
    file: File
) : DocumentFileWrapper2(file) {
    override val isDocumentTree: Boolean
        get() = true

    /**
     * Returns false when the document is missing or the provider call fails. The root check runs
     * first, so a volume root is never passed to deleteDocument.
     */
    override fun delete(): Boolean {
        val d = documentFile
        var ret = false
        if (d.exists()) {
            val d2 = d as SafDocumentFile
            val uri = d.uri.toString()
            // "%3A" is an encoded ':', which ends the URI of a volume root
            if (uri.endsWith("%3A")) {
                throw RuntimeException("tried to delete sdcard root")
            }
            try {
                ret = DocumentsContract.deleteDocument(
                    d2.context.contentResolver,
                    d2.uri
                )
            } catch (_: Exception) {
            }
        }

        return ret
    }

    override fun exists(): Boolean {
        return documentFile.exists()
    }

    /**
     * A zero-length document is deleted and reported as an IOException instead of being returned;
     * a size of -1 from a failed query passes through.
     */
    override fun getSource(): InputStreamHolder {
        if (getLength(false) == 0L) {
            delete()
            throw IOException("File is empty")
        }

        return InputStreamHolder(
            openInputStream(),
            getLength(false)
        )
    }

    override fun getName2(): String {
        return documentFile.name!!
    }

    override fun getParentFile2(): StorageEntry {
        return DocumentFileWrapper(
            documentFile.parentFile!!,
            file.parentFile!!
        )
    }

    /**
     * A known non-directory MIME type means false; otherwise the answer comes from
     * file.isDirectory. Because the directory type is stored as null, each call on a directory
     * queries the provider again.
     */
    override fun isDirectory(): Boolean {
        val wrapper = documentFile as SafDocumentFile
        // The directory MIME type is never cached; a null MIME type falls back to the file system
        if (wrapper.mimeType == null) {
            val queried = DocumentQueries.queryForString(wrapper.context, wrapper.uri, "mime_type")
            wrapper.mimeType = if ("vnd.android.document/directory" == queried) null else queried
        }
        if ("vnd.android.document/directory" != wrapper.mimeType) {
            if (wrapper.mimeType == null) {
                val queried = DocumentQueries.queryForString(wrapper.context, wrapper.uri, "mime_type")
                wrapper.mimeType = if ("vnd.android.document/directory" != queried) queried else null
            }
            if (wrapper.mimeType != null || !file.isDirectory) {
                return false
            }
        }

        return true
    }

    /**
     * A size of -1 means unknown and triggers a query, as does refresh. The query itself falls
     * back to -1, so callers can still receive -1.
     */
    override fun getLength(refresh: Boolean): Long {
        val wrapper = documentFile as SafDocumentFile
        if (wrapper.size == -1L || refresh) {
            wrapper.size = DocumentQueries.queryForLong(wrapper.context, wrapper.uri, "_size", -1L)
        }
        return wrapper.size
    }

    /**
     * Each child gets a File path built from this path and the child's name. An
     * UnsupportedOperationException is logged, and whatever was collected so far, usually nothing,
     * is returned.
     */
    override fun listFiles2(): ArrayList<DocumentFileWrapper2> {
        val documentFileWrappers = arrayListOf<DocumentFileWrapper2>()
        if (!isDirectory()) {
            return documentFileWrappers
        }

        try {
            val documentFiles = documentFile.listFiles()
            for (documentFile in documentFiles) {
                val documentFileWrapper = DocumentFileWrapper(
                    documentFile,
                    File(file, documentFile.name!!)
                )
                documentFileWrappers.add(documentFileWrapper)
            }
        } catch (e: UnsupportedOperationException) {
            Log.e(
                "DocumentFileWrapper",
                "Exception during listDocumentFileWrappersDocumentFile()", e
            )
        }

        return documentFileWrappers
    }

    /**
     * Climbs to the nearest existing ancestor, then creates the missing levels from the top down,
     * each under the one before. With /x present and /x/y/z missing, y is made under x, then z
     * under y. Creation errors are ignored, and the final exists() check gives the result.
     */
    override fun ensureDirectory(): Boolean {
        var parent = documentFile
        if (parent.exists()) return true

        val missingDirectories = Stack<DocumentFile>()
        while (!parent.exists()) {
            missingDirectories.add(parent)
            parent = parent.parentFile!!
        }

        while (!missingDirectories.isEmpty()) {
            val missingDirectory = missingDirectories.pop()
            val name = missingDirectory.name!!

            (parent as SafDocumentFile).run {
                try {
                    DocumentsContract.createDocument(
                        context.contentResolver,
                        uri, "vnd.android.document/directory", name
                    )
                } catch (_: Exception) {
                }
            }
            parent = missingDirectory
        }

        return documentFile.exists()
    }

    /**
     * Resets the cached size so that the next getLength call queries the provider after writing.
     */
    override fun openWriter(append: Boolean): ObscuredFileWriter {
        val documentFile = documentFile as SafDocumentFile
        documentFile.size = -1
        return ObscuredFileWriter(this, append)
    }

    /**
     * Tries the inherited stream first and falls back to the document URI. AutoCloseInputStream
     * closes the descriptor together with the stream, and null comes back when the provider
     * reports the document missing.
     */
    override fun openInputStream(): FileInputStream? {
        try {
            super.openInputStream()?.let {
                return it
            }
        } catch (_: Exception) {
        }

        var fileInputStream: FileInputStream? = null
        try {
            val parcelFileDescriptor = contentResolver2.openFileDescriptor(
                (documentFile as SafDocumentFile).uri, "r"
            )
            val fileDescriptor = parcelFileDescriptor!!.fileDescriptor
            fileInputStream = ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return fileInputStream
    }

    override fun openOutputStream2(append: Boolean): OutputStream? {
        val uri = (documentFile as SafDocumentFile).uri
        return contentResolver2.openOutputStream(uri, if (append) "wa" else "w")
    }

    override fun toString(): String {
        return file.path
    }
}
