/*
 * Caches directory listings per directory path so that files can be found, created, given unique
 * names and deleted without listing storage again for a directory that is already cached.
 * directoryCache maps a directory path to a CaseInsensitiveMap of that directory's children by
 * name. loadDirectory fills it, getCachedFile reads it, and createFile and removeFromCache update
 * it to match their changes. When CompatFlags.isTargetingSdk30Copy is true, the cache is bypassed
 * and plain File checks are used instead.
 */
package app.fileops

import saf.SafDocumentFile
import android.provider.DocumentsContract
import android.webkit.MimeTypeMap
import app.compat.CompatFlags
import app.media3.VaultMediaItem
import com.brivinor.di.storage.StorageProvider
import com.brivinor.lightspeed.App
import com.brivinor.storage.DataSource
import java.io.File
import java.util.Stack

class DocumentFileCache {
    /**
     * The storage provider is fetched on first use and then reused as the default for creating and
     * listing entries.
     */
    val lazyDelegate = lazy {
        FileUtils.getStorage()
    }
    /**
     * Maps a directory path to a CaseInsensitiveMap from child name to that child's entry object.
     */
    val directoryCache = CaseInsensitiveMap()

    fun createFile(
        file: File,
        storage: StorageProvider = lazyDelegate.value
    ): DocumentFileWrapper2? {
        // With this flag set no cache is kept, so the wrapper is returned without creating
        // anything.
        if (CompatFlags.isTargetingSdk30Copy(App.context)) {
            return DocumentFileWrapper2(file)
        }

        // An existing entry gives null rather than a second wrapper; createUniqueFile picks a free
        // name first. This lookup also loads the parent's listing into directoryCache.
        if (getCachedFile(file) != null) {
            return null
        }

        val parent = file.parentFile
        var parentFile = getCachedFile(parent!!)
        // A missing parent directory is created and added to the grandparent's listing when that
        // listing is cached. It also gets an empty listing of its own, so the new file can be
        // recorded in it below.
        if (parentFile == null) {
            parentFile = DataSource.createDirectory(parent, storage)
            val parentCached = directoryCache[parent.parentFile.path] as CaseInsensitiveMap?
            parentCached?.putIgnoreCase(parentFile.getName2(), parentFile)
            directoryCache.putIgnoreCase(parent.path, CaseInsensitiveMap())
        }
        // Only a SAF-backed parent gets a real document created through DocumentsContract; any
        // other parent just yields a wrapper for the path.
        val output = if (parentFile is DocumentFileWrapper) {
            val ext = FileUtils.getExtension(file.name)
            var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            if (mimeType == null) {
                mimeType = "*/$ext"
            }
            val parentDocumentFile = parentFile.documentFile as SafDocumentFile
            val createdUri = parentDocumentFile.run {
                try {
                    DocumentsContract.createDocument(context.contentResolver, uri, mimeType, file.name)
                } catch (_: Exception) {
                    // A provider failure leaves createdUri null, so the method returns null and
                    // nothing is cached.
                    null
                }
            }
            val createdDocumentFile = createdUri?.let { SafDocumentFile(parentDocumentFile, parentDocumentFile.context, createdUri) }
            createdDocumentFile?.let { DocumentFileWrapper(it, file) }
        } else {
            DocumentFileWrapper2(file)
        }

        // Records the new entry in the parent's listing, which comes from the earlier lookups or
        // from the empty listing made above.
        output?.let { (directoryCache[parent.path]!! as MutableMap<String, Any?>).put(it.getName2(), it) }
        return output
    }

    /**
     * Puts a counter before the extension until the name is free. If "photo.jpg" and "photo
     * (1).jpg" are cached, "photo (2).jpg" is created; a name without an extension becomes, for
     * example, "notes (1)".
     */
    fun createUniqueFile(file: File): DocumentFileWrapper2? {
        val exists = getCachedFile(file) != null
        val baseName = file.nameWithoutExtension
        val extension = file.extension
        val parent = file.parentFile
        var fileToReturn = file
        var x = 0
        var z = exists
        while (z) {
            x++
            fileToReturn = File(parent, if (extension.isEmpty()) "$baseName ($x)" else "$baseName ($x).$extension")
            z = getCachedFile(fileToReturn) != null
        }

        return createFile(fileToReturn, lazyDelegate.value)
    }

    /**
     * Deletes the entry and drops it from its parent's listing, returning true only when both
     * succeed. A listing left empty leads to a fresh listing of the parent. If that is empty too,
     * the parent itself goes through removeFile, so empty directories can be removed one level
     * after another.
     */
    fun removeFromCache(file: StorageEntry?): Boolean {
        if (file?.delete() == true && file is DocumentFileWrapper2) {
            val parent = file.file.parentFile
            val parentCache = directoryCache[parent!!.path] as CaseInsensitiveMap?
            if (parentCache != null && parentCache.remove(file.getName2()) as DocumentFileWrapper2? != null) {
                if (parentCache.isEmpty()) {
                    directoryCache.remove(parent.path)
                    val parentsChildren = loadDirectory(parent)
                    if (parentsChildren.isNullOrEmpty()) {
                        directoryCache.remove(parent.path)
                        removeFile(parent)
                    }
                }

                return true
            }
        }

        return false
    }

    fun removeFile(file: File): Boolean {
        return removeFromCache(getCachedFile(file))
    }

    /**
     * The cached wrapper of file, created when there is none yet.
     */
    fun getFile(file: File): DocumentFileWrapper2? = getCachedFile(file) ?: createFile(file)

    fun getFileForMediaItem(mediaItem: VaultMediaItem): StorageEntry? = getFileForPlaybackItem(mediaItem)

    /**
     * A readable local file is served from the cache; otherwise the item's fileUri is wrapped in a
     * ProfileHolder.
     */
    fun getFileForPlaybackItem(mediaItem: VaultMediaItem): StorageEntry? {
        val file = mediaItem.file
        return if (file?.canRead() == true) {
            getCachedFile(file)
        } else {
            ProfileHolder(mediaItem.fileUri)
        }
    }

    /**
     * Looks the name up in the parent's listing, so the first lookup in a directory lists that
     * directory. The file must have a parent path.
     */
    fun getCachedFile(file: File): DocumentFileWrapper2? {
        if (CompatFlags.isTargetingSdk30Copy(App.context)) {
            return if (file.exists()) {
                DocumentFileWrapper2(file)
            } else {
                null
            }
        }

        return loadDirectory(file.parentFile!!)?.get(file.name) as DocumentFileWrapper2?
    }

    fun loadDirectory(
        dir: File
    ): HashMap<String, Any?>? {
        // This branch keys entries by full path rather than name, lists only files, and returns
        // null for a directory without files.
        if (CompatFlags.isTargetingSdk30Copy(App.context)) {
            val output = hashMapOf<String, Any?>()
            val children = dir.listFiles()
            if (children != null) {
                for (child in children.filter { it.isFile }) {
                    output[child.path] = DocumentFileWrapper2(child)
                }
            }

            return output.ifEmpty { null }
        }

        // Walk up to the nearest cached ancestor, then list back down to dir
        val subPaths = Stack<File>()
        var currentFile = dir
        while (currentFile.parentFile != null && !directoryCache.containsKey(currentFile.path)) {
            subPaths.push(currentFile)
            currentFile = currentFile.parentFile!!
        }
        subPaths.push(currentFile)
        val cacheHit = directoryCache[subPaths.peek().path] as CaseInsensitiveMap?
        if (subPaths.size == 1 && cacheHit != null) {
            return cacheHit
        }

        var parent: CaseInsensitiveMap? = null
        while (subPaths.isNotEmpty()) {
            val subPath = subPaths.pop()
            val parentFile = if (parent != null) parent[subPath.name] as DocumentFileWrapper2? else null
            // The topmost path, or a path under an empty listing, is resolved straight from
            // storage. A name missing from a non-empty listing means dir does not exist, so null
            // is returned and nothing below that point is cached.
            val children = if (parentFile == null && (parent == null || parent.isEmpty())) {
                DataSource.fromFile(subPath, lazyDelegate.value)
            } else if (parentFile == null) {
                subPaths.push(subPath)
                return null
            } else {
                parentFile
            }

            parent = CaseInsensitiveMap()
            for (child in children.listFiles2()) {
                parent.putIgnoreCase(child.getName2(), child)
            }

            directoryCache.putIgnoreCase(subPath.path, parent)
        }

        return parent
    }

    companion object {

    }
}
