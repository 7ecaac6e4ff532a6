package saf

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

/**
 * A document of a directory tree that the user granted through the Storage Access Framework.
 * Besides the androidx DocumentFile members it can name a document below it by its relative path
 * without asking the provider (assumeUriFromPath).
 */
abstract class DocumentFile(val parentFile: DocumentFile?) {

    abstract val uri: Uri

    abstract val name: String?

    abstract val type: String?

    abstract fun isDirectory(): Boolean

    abstract fun isFile(): Boolean

    abstract fun lastModified(): Long

    abstract fun length(): Long

    abstract fun canRead(): Boolean

    abstract fun canWrite(): Boolean

    abstract fun delete(): Boolean

    abstract fun exists(): Boolean

    abstract fun listFiles(): Array<DocumentFile>

    abstract fun createFile(mimeType: String?, displayName: String): DocumentFile?

    abstract fun createDirectory(displayName: String): DocumentFile?

    abstract fun renameTo(displayName: String): Boolean

    /**
     * The document at path below this one ("DCIM/Camera"), built from the document id alone, so
     * it may not exist. A null or empty path gives this document.
     */
    abstract fun assumeUriFromPath(path: String?): DocumentFile?

    fun findFile(displayName: String): DocumentFile? {
        for (doc in listFiles()) {
            if (displayName == doc.name) {
                return doc
            }
        }
        return null
    }

    companion object {
        /**
         * The root document of a granted tree. Throws IllegalArgumentException when treeUri is no
         * tree URI.
         */
        @JvmStatic
        fun fromTreeUri(context: Context, treeUri: Uri): DocumentFile? {
            val root = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, treeUri)
                ?: return null
            return SafDocumentFile(null, context, root.uri)
        }

        @JvmStatic
        fun isDocumentUri(context: Context, uri: Uri?): Boolean {
            return DocumentsContract.isDocumentUri(context, uri)
        }
    }
}
