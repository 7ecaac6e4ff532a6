/*
 * StorageEntry backed by a plain java.io.File, with each operation delegating to the matching File
 * call. Child listing wraps each entry through DataSource.fromFile, and writing goes either
 * through ObscuredFileWriter or through a raw FileOutputStream.
 */
package app.fileops

import android.util.Log
import com.brivinor.storage.DataSource
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

open class DocumentFileWrapper2(val file: File) : StorageEntry() {

    override fun getName2(): String = file.name

    /**
     * Throws NullPointerException for a root path, whose parentFile is null.
     */
    override fun getParentFile2(): StorageEntry = DocumentFileWrapper2(file.parentFile!!)

    /**
     * Reports only whether the path is writable, so any writable file or directory counts as true.
     */
    override val isDocumentTree: Boolean
        get() = file.canWrite()

    override fun getSource(): InputStreamHolder = InputStreamHolder.getInputStreamHolder(file)

    /**
     * The file's content, or null when it cannot be opened.
     */
    fun input(): InputStream? = openInputStream()

    /**
     * The refresh flag has no effect here. The size is File.length() of this path alone, so
     * directory contents are not added.
     */
    override fun getLength(refresh: Boolean): Long = file.length()

    override fun isDirectory(): Boolean = file.isDirectory

    override fun exists(): Boolean = file.exists()

    override fun delete(): Boolean = file.delete()

    override fun listFiles2(): ArrayList<DocumentFileWrapper2> {
        val out = ArrayList<DocumentFileWrapper2>()
        try {
            // listFiles returns null when the path is not a directory or cannot be read, which
            // gives an empty list.
            val children = file.listFiles()
            if (children != null) {
                for (child in children) {
                    // Each child is built by DataSource.fromFile with lazyDelegate.value rather
                    // than by calling this constructor directly.
                    DataSource.fromFile(child, lazyDelegate.value).let { entry ->
                        out.add(entry)
                    }
                }
            }
        } catch (e: UnsupportedOperationException) {
            Log.e("DocumentFileWrapper", "Exception during listDocumentFileWrappersFile()", e)
        }
        return out
    }

    /**
     * mkdirs returns false when the directory already exists, so the result is taken from
     * exists(); a regular file at the path also gives true.
     */
    override fun ensureDirectory(): Boolean {
        file.mkdirs()
        return file.exists()
    }

    @Throws(IOException::class)
    open fun openWriter(obscure: Boolean): ObscuredFileWriter = ObscuredFileWriter(file, obscure)

    /**
     * A missing or unopenable file prints the stack trace and returns null instead of throwing.
     */
    override fun openInputStream(): FileInputStream? {
        try {
            return FileInputStream(file)
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
            return null
        }
    }

    /**
     * Parent directories are created first; opening failures throw FileNotFoundException, so this
     * body never returns null despite the nullable type.
     */
    open fun openOutputStream2(append: Boolean): OutputStream? {
        file.parentFile!!.mkdirs()
        return FileOutputStream(file, append)
    }

    override fun toString(): String = file.path
}
