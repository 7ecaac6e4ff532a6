package saf

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.util.Log

/**
 * A document inside a granted tree. The single-document queries go through androidx's
 * DocumentFile for the same uri; listing and creating children go to DocumentsContract with the
 * tree uri. mimeType and size cache what DocumentFileWrapper last read (null and -1 mean not
 * known).
 */
class SafDocumentFile(
    parent: DocumentFile?,
    val context: Context,
    uri: Uri
) : DocumentFile(parent) {

    override var uri: Uri = uri

    var mimeType: String? = null

    var size: Long = -1L

    private val single: androidx.documentfile.provider.DocumentFile
        get() = androidx.documentfile.provider.DocumentFile.fromSingleUri(context, uri)!!

    override val name: String?
        get() = single.name

    override val type: String?
        get() = single.type

    override fun isDirectory(): Boolean = single.isDirectory

    override fun isFile(): Boolean = single.isFile

    override fun lastModified(): Long = single.lastModified()

    override fun length(): Long = single.length()

    override fun canRead(): Boolean = single.canRead()

    override fun canWrite(): Boolean = single.canWrite()

    override fun delete(): Boolean {
        return try {
            DocumentsContract.deleteDocument(context.contentResolver, uri)
        } catch (e: Exception) {
            false
        }
    }

    override fun exists(): Boolean = single.exists()

    override fun listFiles(): Array<DocumentFile> {
        val resolver = context.contentResolver
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
            uri,
            DocumentsContract.getDocumentId(uri)
        )
        val results = ArrayList<DocumentFile>()
        try {
            resolver.query(
                childrenUri,
                arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID),
                null,
                null,
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val documentId = cursor.getString(0)
                    val documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, documentId)
                    results.add(SafDocumentFile(this, context, documentUri))
                }
            }
        } catch (e: Exception) {
            Log.w("DocumentFile", "Failed query: $e")
        }
        return results.toTypedArray()
    }

    /**
     * A null mimeType (unknown extension) creates a generic binary document.
     */
    override fun createFile(mimeType: String?, displayName: String): DocumentFile? {
        val created = createDocument(mimeType ?: "application/octet-stream", displayName) ?: return null
        return SafDocumentFile(this, context, created)
    }

    override fun createDirectory(displayName: String): DocumentFile? {
        val created = createDocument(DocumentsContract.Document.MIME_TYPE_DIR, displayName) ?: return null
        return SafDocumentFile(this, context, created)
    }

    private fun createDocument(mimeType: String, displayName: String): Uri? {
        return try {
            DocumentsContract.createDocument(context.contentResolver, uri, mimeType, displayName)
        } catch (e: Exception) {
            null
        }
    }

    override fun renameTo(displayName: String): Boolean {
        return try {
            val renamed = DocumentsContract.renameDocument(context.contentResolver, uri, displayName)
            if (renamed != null) {
                uri = renamed
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    override fun assumeUriFromPath(path: String?): DocumentFile? {
        if (path.isNullOrEmpty()) {
            return this
        }
        val documentId = DocumentsContract.getDocumentId(uri)
        val relative = path.trim('/')
        // A volume root id ends in ':' ("primary:"), every deeper id continues with '/'.
        val childId = if (documentId.endsWith(":")) documentId + relative else "$documentId/$relative"
        return SafDocumentFile(this, context, DocumentsContract.buildDocumentUriUsingTree(uri, childId))
    }

    override fun toString(): String = uri.toString()
}
