/*
 * Models one photo or video that lives either as an ordinary media file known to the platform
 * media store or as a vaulted ".vdata" file whose metadata rides along as a gzip-compressed tag
 * appended to the file's end. Items are built from a cursor row or from a file, and for ".vdata"
 * files the constructor reads the last tag back through readTagData. vault moves or copies content
 * into a uniquely named vault file with buildTag's bytes attached. unvault moves it back to a path
 * derived from restorePath and strips every tag with removeTags. Renames, moves, rotations and
 * collection changes on vaulted items bump versionId and append a fresh tag through tagFile. A
 * collectionId of -1 marks an unvaulted item, and restorePath holds the location used for naming,
 * bucketing and unvaulting.
 */
package com.brivinor.media

import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.RemoteException
import android.provider.MediaStore
import android.util.Base64
import android.util.Base64OutputStream
import android.util.Log

import com.android.Device
import com.ghisler.android.TotalCommander.MediaFileFunctions
import com.brivinor.data.ContentManager
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.data.Provider
import com.brivinor.database.DatabaseHelper
import com.brivinor.helpers.BufferManager
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.Config
import com.brivinor.lightspeed.Exceptions
import com.brivinor.settings.model.Settings
import com.brivinor.storage.DocumentFileWrapper
import com.brivinor.storage.FileHelper
import com.brivinor.storage.FileHelper.InputStreamHolder
import com.brivinor.storage.FileHelper.OutputStreamHolder
import com.brivinor.storage.Storage

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.io.Serializable
import java.util.Random
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import org.apache.commons.io.FileProgressListener
import org.apache.commons.io.IOUtils

class MediaItem : Serializable {
    /**
     * Location the item is shown under and restored to, which for vaulted items differs from file;
     * always set through setRestorePath, which unhides the extension and can strip mount prefixes.
     */
    var restorePath: File? = null
        private set

    /**
     * collection (folder) of item
     */
    @JvmField
    @Volatile
    var collectionId: Int = -1

    /**
     * Incremented on every metadata change of a vaulted item (move, rename, rotate, collection
     * change) and written both into the tag and into the vault database row.
     */
    @JvmField
    var versionId: Int = 0
    @JvmField
    var orientation: Int = 0

    var random: Int = -1

    @JvmField
    var bucketId: Int = 0

    /**
     * Milliseconds, unlike dateAdded, which is seconds; -1 means unknown until createDatesIfNeeded
     * derives it.
     */
    private var dateTaken: Long = -1

    /**
     * Milliseconds; -1 means unset, in which case the getter fills it from file.lastModified() on
     * first read. If file is null it stays -1.
     */
    var dateModified: Long = -1L

        get() {
            if (field == -1L) {
                val file = file
                if (file != null) {
                    field = file.lastModified()
                }
            }
            return field
        }
    /**
     * -1 means unknown; getSize fills it lazily from the file length.
     */
    internal var size: Long = -1L
    private var width: Int = -1
    private var height: Int = -1
    /**
     * Only GIFs are probed, and the file read happens once, on first access.
     */
    val isAnimated: Boolean by lazy { isGif && readGIFAnimatedTag() }
    /**
     * Evaluated once on first access, so a later rename or move of restorePath does not change the
     * cached extension, nor isGif, isImage or isVideo, which build on it.
     */
    val extension: String by lazy { restorePath!!.extension }
    val isGif: Boolean by lazy { extension == "gif" }
    /**
     * True when the content URI points into an images table or the extension is one of the four
     * listed; a null mUri turns into the text "null" here and matches nothing.
     */
    val isImage: Boolean by lazy {
        mUri.toString().contains("images/") ||
                extension == "jpg" || extension == "jpeg" || extension == "gif" || extension == "png"
    }
    /**
     * Vaulted items count as media whatever their extension, so the file constructor accepts them.
     */
    val isMedia: Boolean by lazy {
        isVideo || isImage || isVaulted
    }
    val isVideo: Boolean by lazy {
        mUri.toString().contains("video/")
                || extension == "mp4" || extension == "m4v"
    }
    private var mUri: Uri? = null

    @JvmField
    var id = -1
    /**
     * Defaults to false for items built from files; the cursor constructor sets it to true when
     * the column is absent.
     */
    var isSynced: Boolean = false
    @JvmField
    var dateAdded: Long = -1
    var file: File? = null
        private set
    /**
     * Cache for hashCode(); 0 doubles as "not yet computed".
     */
    private var hashCode = 0


    val uri: Uri
        get() = mUri ?: fileUri
    val fileUri: Uri
        get() = Uri.fromFile(file)

    /**
     * Picks the table whose rows update, delete and rotate address by id: the vault provider for
     * vaulted items, otherwise the images or videos table by type.
     */
    val contentProviderUri: Uri
        get() = if (isVaulted) {
            Provider.getContentUri()
        } else if (isImage) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    /**
     * Any collectionId other than -1, including 0, counts as vaulted.
     */
    val isVaulted: Boolean
        get() = collectionId != -1


    constructor()

    /**
     * Create a MediaItem from a content provider cursor row.
     */
    @JvmOverloads
    constructor(cur: Cursor, cIndex: DatabaseHelper.MediaColumnIndex, uri: Uri? = null) {

        if (cIndex._ID != -1) {
            id = cur.getInt(cIndex._ID)
        }



        // Each column is read only when the index helper reports it present, since callers pass
        // projections of different width.
        if (cIndex.DATA != -1) {
            setFilePath(cur.getString(cIndex.DATA))
        }



        // Restore path precedence: explicit PATH column, then the DATA file, then a synthesized
        // path Config.PATH_DCIM/<uri host>/<display name>; the last case requires a non-null uri.
        if (cIndex.PATH != -1) {
            setRestorePath(File(cur.getString(cIndex.PATH)), false)
        } else if (file != null) {
            setRestorePath(file!!, false)
        } else {
            setRestorePath(File(Config.PATH_DCIM.toString() + File.separator + uri!!.host + File.separator + cur.getString(cIndex.DISPLAY_NAME)), false)
            mUri = uri
        }


        // When a base uri is given it wins over the value set above, becoming the row URI
        // base/<id>.
        if (uri != null) {
            mUri = Uri.withAppendedPath(uri, "" + id)
        }

        // A missing IS_SYNCED column counts as synced; otherwise any nonzero value does.
        this.isSynced = cIndex.IS_SYNCED == -1 || cur.getInt(cIndex.IS_SYNCED).toLong() != 0L


        if (cIndex.SIZE != -1) {
            size = cur.getLong(cIndex.SIZE)
        }
        if (cIndex.DATE_ADDED != -1) {
            dateAdded = cur.getLong(cIndex.DATE_ADDED)
        }

        if (cIndex.DATE_MODIFIED != -1) {
            dateModified = cur.getLong(cIndex.DATE_MODIFIED)
        }
        if (cIndex.DATE_TAKEN != -1) {
            dateTaken = cur.getLong(cIndex.DATE_TAKEN)
        }
        if (cIndex.VERSION_ID != -1) {
            versionId = cur.getInt(cIndex.VERSION_ID)
        }
        // Must follow the date columns so that only truly missing dates get derived.
        createDatesIfNeeded()

        // Orientation errors fall back to 0 rather than failing the whole row.
        orientation = try {
            if (cIndex.ORIENTATION != -1)
                cur.getInt(cIndex.ORIENTATION)
            else
                0
        } catch (e: Exception) {
            0
        }


        if (cIndex.COLLECTION != -1) {
            collectionId = cur.getInt(cIndex.COLLECTION)
        }
        if (cIndex.BUCKET_ID != -1) {
            bucketId = cur.getInt(cIndex.BUCKET_ID)
        }

        if (cIndex.WIDTH != -1) {
            width = cur.getInt(cIndex.WIDTH)
        }

        if (cIndex.HEIGHT != -1) {
            height = cur.getInt(cIndex.HEIGHT)
        }
    }

    /**
     * Builds an item from a file on disk. For ".vdata" files metadata comes from the trailing tag;
     * an unreadable tag moves the file into the mis-tagged folder and rethrows. Other files must
     * be recognizable media or IllegalArgumentException is thrown.
     */
    @JvmOverloads
    @Throws(IllegalArgumentException::class, IOException::class)
    constructor(file: File, restoreLocation: File? = null) {
        this.file = file
        if (file.name.endsWith(".vdata")) {
            var din: DataInputStream? = null
            var gunzip: GZIPInputStream? = null
            var bais: ByteArrayInputStream? = null
            var stream: InputStreamHolder? = null
            try {
                stream = InputStreamHolder.getInputStreamHolder(file)

                // The length field sits in the last 4 bytes, or 8 bytes further in when the holder
                // reports the stream as obscured, so tagSize is 4 or 12.
                val tagSize = INT_BYTE_SIZE + if (stream.isObscured) 8 else 0


                // Skips to the start of the length field, e.g. a 5,000-byte plain file skips 4,996
                // bytes and reads 4.
                stream.skip((file.length() - tagSize).toLong())
                val sizeTag = ByteArray(INT_BYTE_SIZE)
                stream.read(sizeTag)
                val size = byteArrayToInt(sizeTag)

                //Verify data file
                if (1 <= size && 1023 >= size) {

                    // Only lengths 1..1023 are accepted here; anything else is treated as a
                    // corrupt file.
                    val data = ByteArray(size)

                    // The holder is reopened because it was already read past the tag start; the
                    // second pass skips to length - size - tagSize, the first byte of the gzip
                    // payload.
                    stream.close()


                    stream = InputStreamHolder.getInputStreamHolder(file)

                    stream.skip((file.length() - size - tagSize).toLong())
                    stream.read(data)

                    bais = ByteArrayInputStream(data)
                    gunzip = GZIPInputStream(bais)
                    din = DataInputStream(gunzip)

                    // The magic header string must match exactly before any field is trusted.
                    if (din.readUTF() != "Vaulty data file") {
                        throw IOException("file corrupt")
                    }

                    // Only the last appended tag is read, so after repeated tagFile calls the
                    // newest metadata wins.
                    readTagData(din)

                    this.file = file
                    dateModified = file.lastModified()
                    this.size = file.length()

                } else
                    throw IOException("file corrupt")
            } catch (e: IOException) {
                // Failed files are moved aside under a unique name so later scans do not hit them
                // again; a failed move is ignored, but the original IOException is still rethrown.
                val misTaggedDir = Settings.getMisTaggedLocation(App.getContext())
                misTaggedDir.mkdirs()

                val moveFile = FileHelper.uniqueFile(File(misTaggedDir, file.name))
                try {
                    FileHelper.moveFile(file, moveFile, null)
                } catch (e: IOException) {
                    //not catastrophic
                }

                throw e
            } finally {
                IOUtils.closeQuietly(stream)
                IOUtils.closeQuietly(bais)
                IOUtils.closeQuietly(gunzip)
                IOUtils.closeQuietly(din)
            }
            createDatesIfNeeded()
        } else {

            // Plain files take their restore path from their own location.
            size = file.length()
            if (this.restorePath == null) {
                setRestorePath(file, false)
            }

            // On devices flagged by Device.DISABLES_FILE_ACCESS the media store entry's URI and
            // file replace the ones derived from the path, when an entry is found.
            if (Device.DISABLES_FILE_ACCESS) {
                val item = MediaManager.findItemByFile(-1, file)
                if (item != null) {
                    mUri = item.mUri
                    this.file = item.file
                }
            }

            // Rejects non-media files, which also stops createDatesIfNeeded from running for them.
            if (!isMedia) throw IllegalArgumentException(file.absolutePath + " is not a media file")
            createDatesIfNeeded()
        }

        // An explicit restore location overrides the derived one and is stored with its mount
        // prefix stripped.
        if (restoreLocation != null) {
            setRestorePath(restoreLocation, true)
        }
    }

    /**
     * Swaps the stored dimensions for quarter turns, e.g. width 4000, height 3000 and orientation
     * 90 give getWidth() 3000 and getHeight() 4000.
     */
    fun getWidth(): Int {
        return if (orientation % 180 == 0) width else height
    }

    fun getHeight(): Int {
        return if (orientation % 180 == 0) height else width
    }

    /**
     * Requires a non-null file when the size is still unknown.
     */
    fun getSize(): Long {
        if (size == -1L) {
            size = file!!.length()
        }
        return size
    }

    /**
     * Inserts this item as a new row in the vault provider; the returned URI is whatever the
     * resolver gives back, possibly null.
     */
    fun addToVaultDB(cr: ContentResolver): Uri? {
        val cv = getContentValues()
        return cr.insert(Provider.getContentUri(), cv)
    }

    /**
     * Builds the vault provider row; restorePath, file and extension must all be available, or the
     * !! operators throw.
     */
    fun getContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put("path", restorePath!!.absolutePath)
        cv.put("collection", collectionId)
        cv.put("version_id", versionId)
        cv.put("extension", extension)
        // The bucket id is the hash of the restore path's parent directory, so items sharing a
        // restore folder share a bucket.
        cv.put(MediaStore.Images.ImageColumns.BUCKET_ID, restorePath!!.absoluteFile.parent.hashCode())

        cv.put(MediaStore.Images.ImageColumns.DATA, file!!.absolutePath)
        cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name)
        cv.put(MediaStore.Images.ImageColumns.TITLE, name)
        cv.put(MediaStore.Images.ImageColumns.SIZE, getSize())
        cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, (if (isImage) "image" else "video") + "/" + extension)
        cv.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateAdded)
        cv.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateModified)
        cv.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation)
        cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken)
        cv.put(MediaStore.Images.ImageColumns.WIDTH, width)
        cv.put(MediaStore.Images.ImageColumns.HEIGHT, height)

        return cv
    }

    /**
     * Moves a vaulted item to another collection; both the old and new ids must differ from -1,
     * since vaulting and unvaulting go through vault and unvault.
     */
    fun changeCollectionId(cr: ContentResolver?, collectionId: Int) {
        if (this.collectionId == -1 || collectionId == -1) {
            throw RuntimeException("cannot change to or from collectionId -1")
        }
        if (cr == null) {
            throw NullPointerException("parameter cr cannot be null")
        }
        this.collectionId = collectionId
        versionId++

        val cv = ContentValues()
        cv.put("collection", collectionId)
        cv.put("version_id", versionId)

        val uri = Provider.getContentUri()

        // Database failures are swallowed, yet the file is still re-tagged, so the tag carries the
        // new collection and versionId even if the row update failed.
        try {
            cr.update(uri, cv, MediaStore.MediaColumns._ID + " = ?", arrayOf(id.toString() + ""))
        } catch (e: Exception) {

        }


        tagFile(cr)
    }

    /**
     * The database row is removed only when the file is deleted or is already gone.
     */
    @JvmOverloads
    fun delete(cr: ContentResolver, contentUri: Uri = Provider.getContentUri()) {


        val file = DocumentFileWrapper(App.getContext(), cr, this.file, false, false)
        // Vaulted rows are deleted by id from contentUri; unvaulted ones go through
        // removeFromContentProvider, which also removes thumbnails.
        if (file.delete() || !file.exists()) {
            if (isVaulted) {
                ContentManager.delete(cr, contentUri, id)
            } else {
                removeFromContentProvider(cr, id, contentProviderUri)
            }
        }


        // Runs whether or not the row removal happened.
        FileHelper.deleteFile(this.file!!.parentFile)

    }

    /**
     * Returns the file content base64-encoded, or an empty string if it cannot be read.
     */
    fun getData(): String {
        var output = ""

        var `is`: InputStreamHolder? = null
        var out: OutputStream? = null
        var b64: Base64OutputStream? = null


        try {
            `is` = InputStreamHolder.getInputStreamHolder(file)
            val buffer = ByteArray(1024)
            var len: Int
            out = ByteArrayOutputStream()

            // Base64.DEFAULT inserts line breaks into the output.
            b64 = Base64OutputStream(out, Base64.DEFAULT)

            while (true) {
                len = `is`.read(buffer)
                if (len > 0)
                    b64.write(buffer, 0, len)
                else
                    break
            }
            // Flushed before reading the byte buffer so that all written bytes reach it.
            b64.flush()
            output = out.toString()
        } catch (e: IOException) {

        } finally {
            IOUtils.closeQuietly(`is`)
            IOUtils.closeQuietly(b64)
            IOUtils.closeQuietly(out)
        }

        return output

    }

    fun setFilePath(path: String) {
        file = File(path)
    }

    /**
     * Parent folder of restorePath for display, with the external storage root replaced by
     * "Internal" on devices where Storage reports external storage as internal; empty when
     * restorePath has no parent.
     */
    val folderPath: String
        get() {
            val folderPath: File? = restorePath!!.parentFile
            if (folderPath != null) {
                var out = folderPath.absolutePath
                if (Storage.isExternalReallyInternalStorage()) {
                    out = out.replace(Environment.getExternalStorageDirectory().absolutePath, "Internal")
                }
                return out
            }
            return ""
        }

    val name: String
        get() = restorePath!!.name

    /**
     * Strips only the last extension, e.g. "trip.2020.jpg" becomes "trip.2020"; names without a
     * dot are returned whole.
     */
    fun getNameForRename(): String {
        var ret = name
        val index = ret.lastIndexOf(".")
        if (index != -1) {
            ret = ret.substring(0, index)
        }

        return ret
    }

    fun getUriOrUrl(): String {

        return "file://" + file!!.absolutePath
    }

    /**
     * Computed from file the first time it is non-null and kept from then on.
     */
    override fun hashCode(): Int {
        if (hashCode == 0) {
            hashCode = if (file == null) 0 else file!!.hashCode()
        }
        return hashCode
    }

    /**
     * Compares by the cached hash first, then by file equality.
     */
    override fun equals(item: Any?): Boolean {
        return item != null && item.hashCode() == hashCode() && (item as MediaItem).file == file
    }


    /**
     * Reads at most the first 1024 bytes and looks for the NETSCAPE2.0 application extension name
     * that animated GIFs commonly carry; read errors yield false.
     */
    fun readGIFAnimatedTag(): Boolean {
        val buffer = BufferManager.getBuffer()
        var stream: InputStreamHolder? = null
        try {
            stream = InputStreamHolder.getInputStreamHolder(this)
            val read = stream!!.read(buffer, 0, 1024)
            return read > 0 && String(buffer, 0, read, Charsets.UTF_8).contains("NETSCAPE2.0")
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {

            stream?.close()
            BufferManager.recycleBuffer(buffer)
        }
        return false
    }

    /**
     * Vaulted items only get a new restorePath and a fresh tag, with no file moved. Unvaulted
     * items are physically moved and their media store DATA column updated, with restorePath
     * rolled back if the move fails.
     */
    fun move(newLocation: File?, cr: ContentResolver, listener: FileProgressListener): ResultCode {

        var ret = ResultCode.SUCCESS
        var backupFile: File? = File(newLocation, FileHelper.unhideExtension(name))

        // Saved so the old restore path can be put back when the move returns null or throws.
        val backupPath = restorePath
        setRestorePath(backupFile!!, false)
        // For vaulted items the result is SUCCESS regardless of the tag write.
        if (isVaulted) {
            versionId++

            tagFile(cr)
        } else {
            try {
                backupFile = moveWithRetries(file, listener, null, backupFile, false, true)
                // A null result happens only when the source file does not exist.
                if (backupFile == null) {
                    setRestorePath(backupPath!!, false)
                    return ResultCode.FAILED_ON_MOVE
                }
                file = backupFile
                setRestorePath(backupFile, false)
            } catch (e: IOException) {
                setRestorePath(backupPath!!, false)
                return ResultCode.FAILED_ON_MOVE
            }


            // A move that succeeded on disk but updated no row, or threw, reports
            // FAILED_ON_CONTENTPROVIDER; the file stays at its new place.
            try {
                val values = ContentValues()
                values.put(MediaStore.Images.ImageColumns.DATA, file!!.absolutePath)
                val count = cr.update(contentProviderUri, values, MediaStore.MediaColumns._ID + " = ?", arrayOf(id.toString() + ""))

                if (count == 0) {
                    ret = ResultCode.FAILED_ON_CONTENTPROVIDER
                }

            } catch (e: Exception) {
                ret = ResultCode.FAILED_ON_CONTENTPROVIDER
            }


        }

        return ret
    }

    /**
     * Renames the display name while keeping the old extension, e.g. "beach.jpg" renamed to
     * "sunset" becomes "sunset.jpg".
     */
    fun renameFile(context: Context, newName: String): Boolean {
        val restorePath = this.restorePath


        val contentResolver = context.contentResolver
        val cv = ContentValues()
        cv.put(MediaStore.Images.ImageColumns.TITLE, newName)
        cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, newName)

        val fileName = restorePath!!.name

        val dotIndex = fileName.lastIndexOf(".")
        val extension = if (dotIndex != -1) fileName.substring(dotIndex) else ""
        // The extension keeps its dot, so a name without one gets no suffix.
        val newFile = newName + extension

        setRestorePath(File(restorePath.parent, newFile), false)
        // Vaulted renames touch only the tag and the vault row; the vault file name does not
        // change, and the method reports true even if the row update fails.
        if (isVaulted) {
            versionId = versionId + 1

            tagFile(contentResolver)

            try {
                cv.put("path", this.restorePath!!.absolutePath)
                cv.put("version_id", versionId)
                contentResolver.update(Provider.getContentUri(), cv, MediaStore.MediaColumns._ID + " = ?", arrayOf(id.toString() + ""))
            } catch (e: Exception) {
            }

            return true
        } else {

            // Unvaulted renames happen on disk first; on failure the old restore path is restored
            // and false is returned.
            if (FileHelper.renameFile(restorePath, this.restorePath)) {
                file = this.restorePath




                try {
                    cv.put(MediaStore.Images.ImageColumns.DATA, this.restorePath!!.absolutePath)
                    val count = contentResolver.update(contentProviderUri, cv, MediaStore.MediaColumns._ID + " = ?", arrayOf(id.toString() + ""))

                    // When no media store row matched, a media-mounted broadcast asks for a rescan
                    // of external storage instead.
                    if (count == 0) {
                        context.sendBroadcast(
                                Intent(
                                        Intent.ACTION_MEDIA_MOUNTED, Uri
                                        .parse("file://" + Environment.getExternalStorageDirectory())))
                    }
                } catch (e: Exception) {
                    // The broadcast is protected from Android 4.4 on and throws there.
                    try {
                        context.sendBroadcast(
                                Intent(
                                        Intent.ACTION_MEDIA_MOUNTED, Uri
                                        .parse("file://" + Environment.getExternalStorageDirectory())))
                    } catch (e: SecurityException) {
                    }
                }


                return true
            } else {
                setRestorePath(restorePath, false)
                return false
            }
        }
    }

    // Target in the public pictures folder, keeping the name of the destination's parent folder
    private fun getInternalUnvaultPath(destination: File): File {
        val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val parent = destination.parentFile
        return if (parent != null) {
            File(File(picturesDir, parent.name), destination.name)
        } else {
            File(picturesDir, destination.name)
        }
    }

    /**
     * Moves a vaulted file back out to a path under unvaultDestinationMount, choosing the transfer
     * method from the target folder's write mode. On success the item becomes unvaulted
     * (collectionId -1), gets a fresh dateAdded, has all tags stripped and keeps its original
     * modification time. Nothing happens when the vault file is missing.
     */
    fun unvault(context: Context, unvaultDestinationMount: File, listener: FileProgressListener?): ResultCode {
        var ret = ResultCode.SUCCESS
        var newLocation: String? = null
        if (file!!.exists()) {
            dateModified = file!!.lastModified()
            val backupFile = prepareUnvaultPath(unvaultDestinationMount)
            val cr = context.contentResolver
            try {
                // A null write mode does nothing, leaving newLocation null and the result SUCCESS.
                val mode = Storage.getWriteMode(cr, backupFile.parentFile)

                if (mode != null) when (mode) {
                    Storage.WriteMode.NORMAL, Storage.WriteMode.STORAGE_ACCESS_FRAMEWORK -> {
                        val newFile = moveWithRetries(file, listener, null, backupFile, false, true)
                        newLocation = newFile!!.absolutePath
                    }


                    Storage.WriteMode.CONTENT_PROVIDER -> {

                        // Checked up front because this path copies through a provider rather than
                        // moving.
                        if (getSize() > Storage.getFreeBytes(unvaultDestinationMount)) {
                            throw Exceptions.NoSpaceLeft()
                        }


                        val stream = InputStreamHolder.getInputStreamHolder(file)
                        val res = Storage.writeOutToContentProvider(cr, stream, backupFile)
                        newLocation = res
                        if (res != null) {

                            val f = File(res)
                            // The source is deleted only when the copy is at most 8 bytes shorter
                            // than the source and not longer, e.g. a 1,000-byte source accepts a
                            // copy of 992 to 1,000 bytes.
                            if (f.length() >= file!!.length() - INT_BYTE_SIZE * 2 && f.length() <= file!!.length()) {

                                file!!.delete()

                                if (file!!.exists()) {
                                    MediaFileFunctions.deleteViaContentProvider(cr, file!!.path)
                                }
                            }
                        } else {
                            ret = ResultCode.FAILED_ON_MOVE
                        }

                    }
                    Storage.WriteMode.READ_ONLY -> {
                        // Read-only targets are redirected to the public Pictures folder via
                        // getInternalUnvaultPath.
                        newLocation = FileHelper.moveFile(file!!, getInternalUnvaultPath(backupFile), false, listener, null, true).absolutePath
                    }
                    else -> {
                    }
                }
            } catch (e: Exceptions.NoSpaceLeft) {
                ret = ResultCode.FAILED_OUT_OF_SPACE
            } catch (e: IOException) {
                ret = ResultCode.FAILED_ON_MOVE
            }

            // Runs for any transfer that produced a location, even when the result code already
            // reports a failure.
            if (newLocation != null) {
                val moved = File(newLocation)
                try {
                    file = File(newLocation)
                    collectionId = -1
                    setRestorePath(file!!, false)
                } catch (e: Exception) {
                    ret = ResultCode.FAILED_ON_CONTENTPROVIDER
                } finally {
                    // Seconds, matching the unit dateAdded uses elsewhere.
                    dateAdded = System.currentTimeMillis() / 1000

                    removeTags(moved)

                    moved.setLastModified(dateModified)
                }
            }
        }
        return ret
    }

    /**
     * Appends restorePath to the mount, e.g. mount /storage/X with restorePath "DCIM/a.jpg" gives
     * /storage/X/DCIM/a.jpg, before FileHelper adjusts the path.
     */
    private fun prepareUnvaultPath(unvaultDestinationMount: File): File {
        var original = File(File(unvaultDestinationMount.absolutePath, restorePath!!.path).path)


        var out = File(FileHelper.getValidFilePath(original.path))
        out = FileHelper.makePathWithoutNomediaFiles(out)
        return out
    }

    /**
     * collectionId is set before transferring so that buildTag records it in the tag; every
     * failure resets it to -1, leaving the item unvaulted.
     */
    fun vault(cr: ContentResolver, collectionId: Int, listener: FileProgressListener?): ResultCode {


        // Any value other than -1 makes isVaulted true from here on.
        this.collectionId = collectionId

        var ret: ResultCode

        try {

            if (file != null) {

                if (vaultFromFile(cr, file!!, listener) == null) {
                    throw IOException("failed to copy/move file")
                }
            } else {
                vaultFromStream(cr, listener)
            }


            ret = ResultCode.SUCCESS
        } catch (e: Exceptions.NoSpaceLeft) {

            e.printStackTrace()

            // The exception is printed twice in this branch.
            this.collectionId = -1

            e.printStackTrace()
            ret = ResultCode.FAILED_OUT_OF_SPACE

        } catch (e: IOException) {

            e.printStackTrace()

            this.collectionId = -1
            ret = ResultCode.FAILED_ON_MOVE

        } catch (e: SecurityException) {

            e.printStackTrace()

            this.collectionId = -1
            ret = ResultCode.FAILED_ON_SECURITY_EXCEPTION
        }

        return ret
    }

    /**
     * Returns the new vault file, or null when the source folder's write mode is unknown, which
     * vault turns into an IOException.
     */
    @Throws(IOException::class)
    private fun vaultFromFile(cr: ContentResolver, copyFile: File, listener: FileProgressListener?): File? {
        // The tag is built before file changes, while restorePath and collectionId already hold
        // their vaulted values.
        val data = buildTag()
        val vaultFile = generateUniqueVaultFile()

        val writeMode = Storage.getWriteMode(cr, copyFile.parentFile)
        if (writeMode != null) {
            when (writeMode) {
                // Writable sources are moved (and obscured when the item is an image);
                // content-provider and read-only sources are copied, leaving the original in
                // place.
                Storage.WriteMode.NORMAL, Storage.WriteMode.STORAGE_ACCESS_FRAMEWORK -> file = moveWithRetries(copyFile, listener, data, vaultFile, isImage, false)
                Storage.WriteMode.CONTENT_PROVIDER, Storage.WriteMode.READ_ONLY -> file = FileHelper.copyFile(copyFile, vaultFile, isImage, listener, data, false)
                else -> {
                }
            }
        } else {
            return null
        }

        return file
    }


    /**
     * Moves srcFile to dstFile, retrying after IOExceptions. A missing source returns null without
     * trying.
     */
    @Throws(IOException::class)
    private fun moveWithRetries(srcFile: File?, listener: FileProgressListener?, tag: ByteArrayOutputStream?, dstFile: File, obscureDstFile: Boolean, uniquify: Boolean): File? {
        var retFile: File? = null
        if (srcFile!!.exists()) {
            // Counter starts at 3, so four attempts are made in total: the fourth failure
            // rethrows.
            var retries = 3
            do {

                try {
                    retFile = FileHelper.moveFile(srcFile, dstFile, obscureDstFile, listener, tag, uniquify)
                } catch (e: IOException) {
                    Log.e("file", "failed transfer for " + dstFile + ", retrying", e)
                    // Without uniquify the partial destination is deleted before retrying, since
                    // the next attempt targets the same path.
                    if (!uniquify) {
                        FileHelper.deleteFile(dstFile)
                    }

                    if (retries <= 0) {
                        throw e
                    }
                    retries--

                }

            } while (retFile == null)
        }
        return retFile
    }

    /**
     * Vaults content that has no accessible file by streaming it from uri into a new vault file,
     * appending the tag, then deleting the source.
     */
    @Throws(SecurityException::class, IOException::class)
    private fun vaultFromStream(cr: ContentResolver, listener: FileProgressListener?) {

        val `is` = cr.openInputStream(uri) ?: throw IOException("failed to open input stream for copying")
        val oldFile = file

        // file switches to the vault file before copying, so getSize() below reads the vault
        // file's length unless size was already known.
        file = generateUniqueVaultFile()
        val os = OutputStreamHolder(file!!, isImage)
        val buffer = BufferManager.getBuffer()
        try {
            app.streams.IoUtils.copy(`is`, os.outputStream, buffer, listener, getSize())
            BufferManager.recycleBuffer(buffer)

            // The tag goes after the content on the same stream, so it lands at the end of the
            // vault file.
            tagStream(os.outputStream)
        } catch (e: IOException) {
            BufferManager.recycleBuffer(buffer)
            throw e
        } finally {
            IOUtils.closeQuietly(`is`)
            IOUtils.closeQuietly(os as Closeable)
        }

        val where = arrayOf(id.toString() + "")


        // The source is removed by path when a file was known, otherwise by row id on uri; refusal
        // by the provider is ignored.
        if (oldFile != null) {
            MediaFileFunctions.deleteViaContentProvider(cr, oldFile.absolutePath)
        } else {
            //delete original
            try {
                cr.delete(uri, MediaStore.MediaColumns._ID + "=?", where)
            } catch (sec: SecurityException) {
            } catch (ste: UnsupportedOperationException) {

            }

        }
    }

    /**
     * Registers the item's current file in the images or videos table depending on type; items of
     * neither type are skipped.
     */
    fun addToMediaProvider(cr: ContentResolver) {

        var path: String
        val values = ContentValues()
        path = file!!.absolutePath

        // The canonical path is preferred; on failure the absolute path stays.
        try {
            path = file!!.getCanonicalPath()
        } catch (e: IOException) {

        }

        values.put(MediaStore.MediaColumns.DATA, path)
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file!!.name)
        values.put(MediaStore.Images.ImageColumns.TITLE, file!!.name)
        values.put(MediaStore.Images.ImageColumns.SIZE, size)
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateAdded)
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateModified)
        // Only images get orientation; both types get the date taken.
        if (isImage) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + extension)
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken)
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation)

            val ret = cr.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ret?.isAbsolute


        } else if (isVideo) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/" + extension)
            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken)
            val ret = cr.insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            ret?.isAbsolute

        }

    }

    val mimeType: String
        get() = FileHelper.getMimeType(restorePath)

    /**
     * Derives missing dates, e.g. dateModified 5,250 ms gives dateAdded 5 s and then dateTaken
     * 5,000 ms; dateModified goes through its getter, so a file's last-modified time is used when
     * unset.
     */
    private fun createDatesIfNeeded() {
        if (dateAdded == -1L) {
            dateAdded = dateModified / 1000
        }
        if (dateTaken == -1L) {
            dateTaken = dateAdded * 1000
        }

    }

    /**
     * sets restorePath
     *
     * @param newPathParam the new destination path
     * @param stripMount   strip leading mount definitions like /sdcard example: /mnt/sdcard/Magix -> Magix
     */
    fun setRestorePath(newPathParam: File, stripMount: Boolean) {
        var newPath = newPathParam
        if (stripMount) {

            // The first mount whose path prefixes newPath is removed along with its separator and
            // the method returns, skipping the rewrite below.
            for (m in Storage.getAllMountFiles()) {
                if (newPath.absolutePath.startsWith(m.absolutePath)) {
                    restorePath = File(newPath.absolutePath.replace(m!!.absolutePath + File.separator, ""))
                    restorePath = FileHelper.unhideExtension(restorePath!!)
                    return
                }
            }

            // With no matching mount, vaulted items keep only their parent folder and name under
            // the name of Config.PATH_DCIM, using "root" when there is no parent.
            if (collectionId >= 0) {
                val path = if (newPath.parentFile != null)
                    newPath.parentFile!!.name + File.separator + newPath.name
                else
                    "root" + File.separator + newPath.name
                newPath = File(Config.PATH_DCIM!!.name, path)
            }
        }
        restorePath = FileHelper.unhideExtension(newPath)
    }

    /**
     * Reads tag fields in the order buildTag writes them, stopping early for older versions: 0
     * ends after orientation, 1 after a skipped long, 2 after the dates, 3 after collectionId and
     * 5 after versionId; other versions read through width and height.
     */
    @Throws(IOException::class)
    fun readTagData(din: DataInputStream) {
        // Set first so that even a minimal tag marks the item vaulted.
        collectionId = 0

        val version = din.readInt()

        // Paths in tags before version 6 may still include a mount and are stripped here.
        setRestorePath(File(din.readUTF()), version < 6)

        orientation = din.readInt()

        if (version == 0) return
        din.readLong()


        if (version == 1) return
        dateTaken = din.readLong()
        dateAdded = din.readLong()

        if (version == 2) return
        // Clamped to at least 0 so a tag can never turn the item unvaulted.
        collectionId = Math.max(din.readInt(), 0)

        if (version == 3) return


        versionId = din.readInt()
        if (version == 5) return



        width = din.readInt()
        height = din.readInt()
    }

    /**
     * Appends a fresh tag through the first method that succeeds: direct file I/O, then a resolver
     * stream, then the document wrapper; false when all three fail.
     */
    fun tagFile(cr: ContentResolver): Boolean {
        return tagFileUsingFileIO() || tagFileUsingContentResolver(cr) ||
                tagFileUsingSAF(cr)
    }

    /**
     * Opens the document for append, so the tag goes after the existing content.
     */
    private fun tagFileUsingSAF(cr: ContentResolver): Boolean {
        var outputStream: OutputStream? = null
        try {
            val documentFile = DocumentFileWrapper(App.getContext(), cr, file, false, false)
            outputStream = documentFile.openOutputStream(true)
            tagStream(outputStream)
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            IOUtils.closeQuietly(outputStream)
        }
        return true
    }

    /**
     * Fails when the resolver has no URI for the path or cannot open it; security errors are
     * silently treated as failure.
     */
    private fun tagFileUsingContentResolver(cr: ContentResolver): Boolean {
        val uri = MediaFileFunctions.getFileUri(cr, file!!.absolutePath)
        if (uri != null) {

            var result = false
            var outputStream: OutputStream? = null
            try {
                // "wa" opens for write-append, keeping the existing content and earlier tags.
                outputStream = cr.openOutputStream(uri, "wa")
                if (outputStream != null) {
                    tagStream(outputStream)
                    result = true
                }
            } catch (e: FileNotFoundException) {
                logFileNotFoundIfDebugVersion(e)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: SecurityException) {
            } finally {
                IOUtils.closeQuietly(outputStream)
            }

            if (result) {
                return true
            }
        }
        return false
    }

    /**
     * Appends the tag directly and restores the previous last-modified time, so tagging does not
     * alter the file's modification date.
     */
    private fun tagFileUsingFileIO(): Boolean {
        var outputStream: FileOutputStream? = null
        try {
            // Stored in dateModified, which updates the item's own field as well.
            dateModified = file!!.lastModified()

            outputStream = FileOutputStream(file, true)
            tagStream(outputStream)
            file!!.setLastModified(dateModified)
        } catch (e: IOException) {
            return false
        } finally {
            IOUtils.closeQuietly(outputStream)
        }
        return true
    }

    /**
     * Writes one complete tag (payload plus length) to output.
     */
    @Throws(IOException::class)
    private fun tagStream(output: OutputStream?) {
        val buffer = buildTag()
        buffer.writeTo(output)
        buffer.close()
    }

    /**
     * Produces gzip(DataOutput fields) followed by a 4-byte big-endian length of the gzip part
     * only; readers locate the payload by reading that length from the end.
     */
    @Throws(IOException::class)
    private fun buildTag(): ByteArrayOutputStream {
        val buffer = ByteArrayOutputStream()
        GZIPOutputStream(buffer).use { out ->
            DataOutputStream(out).use { stream ->
                stream.writeUTF("Vaulty data file")
                // Format version 6; readTagData relies on it to decide which fields are present.
                stream.writeInt(6)
                stream.writeUTF(Storage.stripMount(restorePath!!.absolutePath))
                stream.writeInt(orientation)
                // Placeholder long kept so the field order matches what readers of version 1 and
                // later expect.
                stream.writeLong(-1)

                stream.writeLong(dateTaken)
                stream.writeLong(dateAdded)
                stream.writeInt(collectionId)
                stream.writeInt(versionId)


                stream.writeInt(width)
                stream.writeInt(height)
            }
        }


        // Taken after both streams closed, so the gzip trailer is included in the length.
        val size = buffer.size()
        buffer.write(intToByteArray(size))
        return buffer
    }

    /**
     * Normalizes into 0..359 by adding 360 and taking the remainder, e.g. -90 gives 270 and 450
     * gives 90; vaulted items also bump versionId and re-tag.
     */
    fun rotate(i: Int, cr: ContentResolver) {
        orientation = i

        orientation = orientation + 360

        // normalize
        orientation = orientation % 360


        // The tag is written before the database update, whose failures are swallowed.
        if (isVaulted) {
            versionId++
            tagFile(cr)
        }


        val cv = ContentValues()
        cv.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation)
        if (isVaulted) {
            cv.put("version_id", versionId)
        }

        try {
            cr.update(contentProviderUri, cv, MediaStore.MediaColumns._ID + " = ?", arrayOf(id.toString() + ""))
        } catch (e: Exception) {

        }


    }

    /**
     * Same row as getContentValues plus the is_SYNCED flag, inserted through a provider client;
     * remote errors are only printed.
     */
    fun addToVaultDB(provider: ContentProviderClient, syncedWithGDrive: Boolean) {
        val cv = getContentValues()
        cv.put("is_SYNCED", syncedWithGDrive)
        try {
            provider.insert(Provider.getContentUri(), cv)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    private fun logFileNotFoundIfDebugVersion(e: FileNotFoundException) {}




    /**
     * Result of move, unvault and vault.
     */
    enum class ResultCode {
        SUCCESS, FAILED_ON_CONTENTPROVIDER, FAILED_ON_MOVE, FAILED_OUT_OF_SPACE, FAILED_ON_TAGGING, FAILED_ON_SECURITY_EXCEPTION
    }


    companion object {
        /**
         * Width of the big-endian length field appended after each tag.
         */
        const val INT_BYTE_SIZE = 4

        private fun getFilesContentUri(): Uri {
            return MediaStore.Files.getContentUri("external")
        }



        /**
         * Deletes image thumbnail files for the row id, then the row itself from uri, then video
         * thumbnail files for the same id. Returns true only when an exception interrupted the
         * work, otherwise false.
         */
        private fun removeFromContentProvider(contentProvider: ContentResolver, oldRowID: Int, uri: Uri): Boolean {
            try {
                val where = arrayOf(oldRowID.toString() + "")
                var cursor: Cursor? = contentProvider.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.DATA), MediaStore.Images.Thumbnails.IMAGE_ID + "=?", where, null)

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            val file = DocumentFileWrapper(App.getContext(), contentProvider, File(cursor.getString(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DATA))), false, false)
                            file.delete()
                        } while (cursor.moveToNext())
                    }
                    cursor.close()
                }

                // Runs between the two thumbnail passes, so image thumbnails are gone before the
                // row is removed.
                contentProvider.delete(uri, MediaStore.MediaColumns._ID + "=?", where)

                cursor = contentProvider.query(Uri.parse("content://media/external/video/thumbnails"), arrayOf(MediaStore.MediaColumns.DATA), MediaStore.Video.Thumbnails.VIDEO_ID + "=?", where, null)

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            val file = DocumentFileWrapper(App.getContext(), contentProvider, File(cursor.getString(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DATA))), false, false)
                            file.delete()
                        } while (cursor.moveToNext())
                    }
                    cursor.close()
                }
            } catch (dis: Exception) {
                return true
            }


            return false
        }

        /**
         * Strips every trailing tag in turn, since each tagFile call appends another one; the loop
         * ends when the last bytes no longer form a valid tag or on any IOException.
         */
        private fun removeTags(fileToCopy: File) {
            var file: File? = fileToCopy
            var `in`: FileInputStream? = null
            var bais: ByteArrayInputStream? = null
            var gunzip: GZIPInputStream? = null
            var din: DataInputStream? = null
            var result: Boolean
            do {
                result = false
                try {
                    `in` = FileInputStream(file)
                    `in`.skip(file!!.length() - INT_BYTE_SIZE)
                    val sizeTag = ByteArray(INT_BYTE_SIZE)
                    `in`.read(sizeTag)
                    val size = byteArrayToInt(sizeTag)
                    `in`.close()

                    // Accepts lengths 21..8191, a wider upper range than the 1..1023 the file
                    // constructor accepts.
                    if (21 <= size && 8191 >= size) {
                        val data = ByteArray(size)
                        `in` = FileInputStream(file)
                        `in`.skip((file.length() - size - INT_BYTE_SIZE).toLong())
                        `in`.read(data)
                        `in`.close()


                        bais = ByteArrayInputStream(data)
                        gunzip = GZIPInputStream(bais)
                        din = DataInputStream(gunzip)
                        if (din.readUTF() == "Vaulty data file") {
                            val rf = RandomAccessFile(file, "rw")
                            // Truncates off the payload plus its 4-byte length, e.g. a 10,000-byte
                            // file with a 200-byte tag is cut to 9,796 bytes.
                            rf.channel.truncate(file.length() - size - INT_BYTE_SIZE)
                            rf.close()

                            result = true
                            file = File(file.path)
                        }
                    }
                } catch (e: IOException) {

                    break
                } finally {
                    IOUtils.closeQuietly(`in`)
                    IOUtils.closeQuietly(bais)
                    IOUtils.closeQuietly(gunzip)
                    IOUtils.closeQuietly(din)
                }
            } while (result)
        }

        /**
         * Spreads vault files over subfolders named by two hex digits; nextInt(255) yields 0..254,
         * so names run from "00" to "fe".
         */
        private fun getVaultFolder(): File {
            var vault = Settings.getVaultDataFile(App.getContext())
            // Single-digit results are zero-padded, e.g. 10 becomes "a" and then "0a".
            var digits = Integer.toHexString(Random().nextInt(255))
            if (digits.length == 1)
                digits = "0" + digits
            vault = File(vault, digits)
            return vault
        }

        /**
         * Name is the current time in milliseconds in base 36 followed by a counter and ".vdata";
         * the counter increases until the name is not taken in the chosen folder.
         */
        @JvmStatic
        fun generateUniqueVaultFile(): File {
            val parent = getVaultFolder()
            val fileName = generateUniqueFileName()
            var i = 0
            var out: File?
            do {
                out = File(parent, "" + fileName + i + ".vdata")
                i++
            } while (out!!.exists())
            return out
        }

        /**
         * Base 36 uses digits and lowercase letters, keeping names short.
         */
        private fun generateUniqueFileName(): String {
            return java.lang.Long.toString(System.currentTimeMillis(), Character.MAX_RADIX)
        }


        /**
         * Big-endian encoding, e.g. 300 gives bytes 0, 0, 1, 44; byteArrayToInt and toInt reverse
         * it.
         */
        fun intToByteArray(x: Int): ByteArray {
            return byteArrayOf(
                    x.ushr(24).toByte(),
                    x.ushr(16).toByte(),
                    x.ushr(8).toByte(), x.toByte()

            )

        }



        /**
         * Reads from the first four bytes of b.
         */
        fun toInt(b: ByteArray): Int = toInt(b, 0)

        /**
         * Reads the big-endian int at offset, the form in which intToByteArray writes a tag length.
         */
        fun toInt(b: ByteArray, offset: Int): Int {
            return b[offset].toInt() and 0xFF shl 24 or
                    (b[offset + 1].toInt() and 0xFF shl 16) or
                    (b[offset + 2].toInt() and 0xFF shl 8) or
                    (b[offset + 3].toInt() and 0xFF)
        }

        /**
         * The same naming as generateUniqueVaultFile(), under the data directory of the given
         * vault settings.
         */
        fun generateUniqueVaultFile(settings: VaultLocation): File {
            var digits = Integer.toHexString(Random().nextInt(255))
            if (digits.length == 1)
                digits = "0" + digits
            // settings must be an AppSettings, otherwise the cast throws.
            val parent = File((settings as AppSettings).getDataDirectory(), digits)
            val fileName = generateUniqueFileName()
            var i = 0
            var out: File
            do {
                out = File(parent, "" + fileName + i + ".vdata")
                i++
            } while (out.exists())
            return out
        }

        /**
         * Reverses intToByteArray on the first four bytes; masking with 0xFF keeps bytes above 127
         * from sign-extending, e.g. bytes 0, 0, 1, 44 give 300.
         */
        @JvmStatic
        fun byteArrayToInt(b: ByteArray): Int {
            return b[0].toInt() and 0xFF shl 24 or
                    (b[1].toInt() and 0xFF shl 16) or
                    (b[2].toInt() and 0xFF shl 8) or
                    (b[3].toInt() and 0xFF)
        }
    }
}
