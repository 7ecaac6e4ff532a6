/*
 * Models one media file that lives either in the device gallery (collection -1) or in the vault
 * (collection 0 or more). It loads its state from a provider cursor, from a Base64 preference
 * blob, or from the gzip data tag appended to the end of a .vdata file. Each tracked field has a
 * saved twin. Setters compare against the current value and call markChanged, which bumps version
 * only once loaded is true. Callers mutate through setters, send buildUpdateValues to the
 * provider, then call saveSnapshot so the next diff starts clean. writeDataFile appends a fresh
 * tag so the file itself carries the same state.
 */
package app.media3

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.webkit.MimeTypeMap
import app.MediaColumnIndexes
import app.compat.CompatFlags
import dagger.hilt.android.EntryPointAccessors
import app.fileops.DocumentFileCache
import app.fileops.DocumentFileWrapper2
import app.fileops.FileUtils
import app.fileops.MediaFile
import app.fileops.ObscuredFileWriter
import app.fileops.StorageEntry
import app.io.BufferPool
import app.mediastore.MediaStoreCompat
import app.streams.ProgressCallback
import app.streams.IoUtils
import com.brivinor.data.MediaQueries
import com.brivinor.data.Provider
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.settings.VaultLocationImpl
import com.brivinor.di.storage.StorageProvider
import com.brivinor.di.storage.StorageProviderImpl
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.Exceptions
import com.brivinor.lightspeed.StoragePaths
import com.brivinor.media.MediaItem
import com.brivinor.storage.DataSource
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.Serializable
import java.security.MessageDigest
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipException
import kotlin.random.Random

class VaultMediaItem : Serializable {

	/**
	 * Stays false while a constructor fills the fields, so markChanged and setDeletedAt leave
	 * version, lastModified and synced alone during loading. Each loading constructor sets it true
	 * as its last step, after saveSnapshot.
	 */
	@JvmField
	var loaded: Boolean = false

	/**
	 * Empty when the item has no drive id. A non-blank value makes isDirty return true.
	 */
	@JvmField
	var gdriveId = ""

	@JvmField
	var savedGdriveId = ""

	/**
	 * Empty until known. readFields accepts only a 16-byte value, and setHash and
	 * buildUpdateValues compare it by contents.
	 */
	@JvmField
	var hash = ByteArray(0)

	/**
	 * Holds the same array reference, not a copy. Any change must therefore assign a new array, as
	 * setHash does, or buildUpdateValues cannot see it.
	 */
	@JvmField
	var savedHash = hash

	@JvmField
	var spareIndex: Int = -1

	/**
	 * The provider row _id, or -1 when the cursor has no id column. Updates use it as the "_id =
	 * ?" argument.
	 */
	@JvmField
	var mediaStoreId: Int = -1

	/**
	 * Seconds, as getDateAdded derives it from milliseconds divided by 1000. Zero or less means
	 * not known yet.
	 */
	@JvmField
	var dateAdded: Long = -1

	/**
	 * Runs during field initialisation, while file is still null. getDateModified returns -1, so
	 * setDateAdded(-1 / 1000 = 0) runs, and savedDateAdded starts at 0.
	 */
	@JvmField
	var savedDateAdded: Long = getDateAdded()

	/**
	 * -1 marks a gallery item and 0 or more a vault collection. isInVault, contentUri, markChanged
	 * and most moves branch on it.
	 */
	@Volatile
	@JvmField
	var collection: Int = -1

	@JvmField
	var savedCollection: Int = collection

	/**
	 * Milliseconds. getDateTaken replaces any value of zero or less with dateAdded * 1000.
	 */
	@JvmField
	var dateTaken: Long = -1

	/**
	 * At this point dateAdded is already 0, so dateTaken becomes 0 * 1000 = 0 and so does the
	 * saved copy.
	 */
	@JvmField
	var savedDateTaken: Long = getDateTaken()

	/**
	 * 0 while the item is not trashed, otherwise the time in ms it was trashed. trashState
	 * compares it with the trash timeout.
	 */
	@JvmField
	var deletedAt: Long = 0

	@JvmField
	var savedDeletedAt: Long = deletedAt

	/**
	 * 0 while the item's file is present, otherwise the time in ms it was found missing or
	 * removed. It separates DELETION_PENDING from DELETED.
	 */
	@JvmField
	var missingAt: Long = 0

	@JvmField
	var savedMissingAt: Long = missingAt

	/**
	 * Cleared by markChanged and setDeletedAt for vault items. wasSynced is its snapshot, and a
	 * difference is sent as is_SYNCED.
	 */
	@JvmField
	var synced: Boolean = false

	@JvmField
	var wasSynced = false

	/**
	 * The physical file holding the bytes; for a vault item this is the .vdata file. originalFile
	 * is instead the logical path the item is shown under.
	 */
	@JvmField
	var file: File? = null

	@JvmField
	var savedFile: File? = file

	/**
	 * Written only through setOriginalFile, which setPath calls with the media extension already
	 * stripped. displayName and mimeType read it with !!, so they need it set.
	 */
	@JvmField
	var originalFile: File? = null

	@JvmField
	var savedOriginalFile: File? = originalFile

	/**
	 * A rotation value. rotatedWidth swaps width and height when it is not a multiple of 180.
	 */
	@JvmField
	var orientation: Int = 0

	@JvmField
	var savedOrientation: Int = orientation

	/**
	 * -1 until getDateModified reads it from the file. markChanged and setDeletedAt overwrite it
	 * with the current time.
	 */
	@JvmField
	var lastModified: Long = -1

	@JvmField
	var savedDateModified: Long = getDateModified()

	/**
	 * -1 means unknown. The cursor constructor also turns 0 into -1, so dataSize will compute it.
	 */
	@JvmField
	var size: Long = -1

	@JvmField
	var savedSize: Long = -1

	/**
	 * Filled from file.hashCode() on the first hashCode call and then reused. A value of 0 is
	 * recomputed on every call.
	 */
	@JvmField
	var cachedHash: Int = 0

	@JvmField
	var width: Int = -1

	@JvmField
	var savedWidth: Int = -1

	@JvmField
	var height: Int = -1

	@JvmField
	var savedHeight: Int = -1

	/**
	 * Each of these six lazies runs ImageInfoSupplier once with its own selector 0 to 5. The typed
	 * getters further down cast the resulting value.
	 */
	@JvmField
	val mediaInfoLazy: Lazy<Any?> = lazy(ImageInfoSupplier(this, 0))

	@JvmField
	val extensionLazy: Lazy<Any?> = lazy(ImageInfoSupplier(this, 1))

	@JvmField
	val isGifLazy: Lazy<Any?> = lazy(ImageInfoSupplier(this, 2))

	@JvmField
	val isImageLazy: Lazy<Any?> = lazy(ImageInfoSupplier(this, 3))

	@JvmField
	val isSpecialLazy: Lazy<Any?> = lazy(ImageInfoSupplier(this, 4))

	@JvmField
	val isVideoLazy: Lazy<Any?> = lazy(ImageInfoSupplier(this, 5))

	/**
	 * markChanged adds 1 and setDeletedAt adds 10. A difference from savedVersion is sent as
	 * version_id, and the data tag carries it too.
	 */
	@JvmField
	var version: Int = 0

	@JvmField
	var savedVersion: Int = version

	/**
	 * Content uri of the item. fileUri falls back to Uri.fromFile(file) when this is null.
	 */
	@JvmField
	var uri: Uri? = null

	/**
	 * When set, getStorage uses it instead of building a new storage entry from file.
	 */
	@JvmField
	var documentFile: DocumentFileWrapper2? = null

	/**
	 * Hash code of originalFile's parent path, or the cursor's bucket id. buildUpdateValues writes
	 * the same kind of value to BUCKET_ID.
	 */
	@JvmField
	var parentHash: Int = 0

	/**
	 * Set once a thumbnail of this item has been shown (ThumbnailLoader), so album tiles reload
	 * their cover only until then.
	 */
	@Volatile
	@JvmField
	var thumbnailReady: Boolean = false

	/**
	 * An edit of a vaulted item in another app makes an outside copy, which the user is warned
	 * about.
	 */
	@JvmField
	val needsEditWarning: Lazy<Boolean> = lazy { this.isInVault }

	/**
	 * Both lazies resolve through the Hilt entry point on first use, so App.context must already
	 * be available then.
	 */
	@JvmField
	val settingsLazy: Lazy<VaultLocation> = lazy { settingsProvider() }

	@JvmField
	val storageLazy: Lazy<StorageProvider> = lazy { storageProvider() }

	constructor()

	/**
	 * Each index in indexes is -1 when its column is absent, and only present columns are applied.
	 * Setters called here do not count as changes, because loaded is still false. The saveSnapshot
	 * at the end leaves a freshly read item with nothing pending in buildUpdateValues.
	 */
	constructor(
		cursor: Cursor,
		indexes: MediaColumnIndexes,
		baseUri: Uri? = null,
		appendId: Boolean = false,
	) {
		if (indexes.mediaId != -1) {
			this.mediaStoreId = cursor.getInt(indexes.mediaId)
		}
		val collectionIndex = indexes.collection
		if (collectionIndex != -1) {
			this.setCollection(cursor.getInt(collectionIndex))
		}
		val dataIndex = indexes.data
		if (dataIndex != -1) {
			val path = cursor.getString(dataIndex)

			if (path != null) {
				this.file = File(path)
			}
		}
		// A path column wins over the data column for originalFile. When neither gives a path, a
		// name under the DCIM directory and baseUri's host is built. That fallback needs the
		// displayName column and a non-null baseUri.
		if (indexes.path != -1) {
			val path = cursor.getString(indexes.path)

			this.setPath(File(path), false)
		} else {
			val file = this.file
			if (file != null) {
				this.setPath(file, false)
			} else {
				var name = cursor.getString(indexes.displayName)!!

				if (FileUtils.getExtension(name).equals(name, ignoreCase = true)) {
					// name without extension: add one from the mime type
					val type =
						if (indexes.mimeType != -1) cursor.getString(indexes.mimeType)
						else App.context.contentResolver.getType(baseUri!!)
					// Takes the mime subtype as the extension. For example, name "IMG_1" with type
					// "image/jpeg" becomes "IMG_1.jpeg".
					name = name + "." + type!!.split("/")[1]
				}
				this.setPath(
					File(
						StoragePaths.dcimDir.toString() + File.separator + baseUri!!.host + File.separator + name
					), false
				)
				this.uri = baseUri
			}
		}
		// With appendId and mediaStoreId 42, the uri becomes baseUri followed by "/42". Otherwise
		// baseUri is used as it is.
		if (baseUri != null) {
			this.uri =
				if (this.mediaStoreId != -1 && appendId) Uri.withAppendedPath(
					baseUri,
					this.mediaStoreId.toString()
				) else baseUri
		}
		val syncedIndex = indexes.isSynced
		// A cursor without the synced column counts the item as synced.
		this.synced = syncedIndex == -1 || cursor.getInt(syncedIndex) != 0
		val sizeIndex = indexes.size
		if (sizeIndex != -1) {
			this.setSize(cursor.getLong(sizeIndex))
		}
		if (this.size == 0L) {
			this.setSize(-1)
		}
		val dateAddedIndex = indexes.dateAdded
		if (dateAddedIndex != -1) {
			this.setDateAdded(cursor.getLong(dateAddedIndex))
		}
		val dateModifiedIndex = indexes.dateModified
		if (dateModifiedIndex != -1) {
			this.lastModified = cursor.getLong(dateModifiedIndex)
		}
		val dateTakenIndex = indexes.dateTaken
		if (dateTakenIndex != -1) {
			val taken = cursor.getLong(dateTakenIndex)
			if (this.dateTaken != taken) {
				// Has no effect here, since loaded is still false. dateTaken is assigned directly
				// rather than through a setter.
				markChanged(this)
			}
			this.dateTaken = taken
		}
		val deletedIndex = indexes.isDeleted
		if (deletedIndex != -1) {
			this.setDeletedAt(cursor.getLong(deletedIndex))
		}
		val missingIndex = indexes.isMissing
		if (missingIndex != -1) {
			this.missingAt = cursor.getLong(missingIndex)
		}
		val versionIndex = indexes.versionId
		if (versionIndex != -1) {
			this.version = cursor.getInt(versionIndex)
		}
		val gdriveIdIndex = indexes.gdriveId
		if (gdriveIdIndex != -1) {
			val gdriveId = cursor.getString(gdriveIdIndex)

			this.gdriveId = gdriveId ?: ""
		}
		val hashIndex = indexes.hash
		if (hashIndex != -1) {
			val b = if (cursor.isNull(hashIndex)) null else cursor.getBlob(hashIndex)

			this.setHash(b ?: ByteArray(0))
		}
		val orientationIndex = indexes.orientation
		if (orientationIndex != -1) {
			this.setOrientation(cursor.getInt(orientationIndex))
		}
		val bucketIndex = indexes.bucketId
		if (bucketIndex != -1) {
			this.parentHash = cursor.getInt(bucketIndex)
		}
		val widthIndex = indexes.width
		if (widthIndex != -1) {
			this.setWidth(cursor.getInt(widthIndex))
		}
		val heightIndex = indexes.height
		if (heightIndex != -1) {
			this.setHeight(cursor.getInt(heightIndex))
		}
		// The snapshot must come before loaded is set, so that values read from the cursor are the
		// baseline.
		this.saveSnapshot()
		this.loaded = true
	}

	constructor(preferenceBlob: String?) {
		// Flag 2 is Base64.NO_WRAP. The decoded bytes have the same gzip layout as a data tag, and
		// the leading header string is read and discarded.
		val blob = Base64.decode(preferenceBlob, 2)

		readCompressed(blob, 0) { din: DataInputStream ->
			din.readUTF()
			this.readFields(din)
		}
	}

	constructor(dataFile: File, iconFile: File?) : this(
		DataSource.fromFile(null, dataFile),
		iconFile
	)

	/**
	 * .vdata files carry their metadata in a trailing tag. Other files are treated as plain media,
	 * taking size and path from the storage entry. The tag is read in up to six attempts, each
	 * reopening the storage. IOExceptions and unreadable lengths retry. After six failures it
	 * throws "file corrupt" with the last recorded cause.
	 */
	constructor(dataSource: DocumentFileWrapper2, iconOverride: File?) {
		this.file = dataSource.file
		this.documentFile = dataSource
		if (dataSource.getName2().endsWith(".vdata")) {
			var outer: Exception? = null
			var tagRead = false
			for (i in 0 until 6) {
				val reader: StorageEntry
				val dataIn: MediaFile
				try {
					reader = this.getStorage()
					dataIn = reader.getSource()
				} catch (e: IOException) {
					outer = e
					continue
				}
				// the data tag sits at the end of the file, followed by its length
				val tag = try {
					dataIn.use { input ->
						val size2 = reader.getLength(false)
						if (size2 == -1L) {
							throw IOException("could not read file size... retrying")
						}
						// A file under 100 bytes is deleted through its storage entry and the
						// error is recorded, while this attempt still goes on reading.
						if (size2 < 100) {
							reader.delete()
							outer = IllegalArgumentException("File empty. Removing")
						}
						// When input.flag is set, the last 8 bytes are excluded from the tag
						// search. The mark point is then up to 4096 bytes before the end, which is
						// why tag lengths are capped at 2048.
						val end: Long = size2 - (if (input.flag) 8 else 0)
						var remaining = maxOf(end - 4096, 0L)
						val skip = end - remaining
						var remaining2 = skip - 4
						var counter = 100
						// skip may move fewer bytes than asked, so it is repeated, up to 100
						// calls, before giving up with an IOException.
						while (remaining > 0 && counter-- > 0) {
							remaining -= input.skip(remaining)
						}
						if (counter <= 0) {
							throw IOException()
						}
						input.mark(4096)
						counter = 100
						while (remaining2 > 0 && counter-- > 0) {
							remaining2 -= input.skip(remaining2)
						}
						if (counter <= 0) {
							throw IOException()
						}
						val buffer = ByteArray(4)
						input.read(buffer)
						// Example: a 10000-byte file with flag false gives end 10000. The mark is
						// set at 5904, and the length is read from bytes 9996 to 9999. A length of
						// 300 then places the tag at bytes 9696 to 9995, reached after reset by
						// skipping 4096 - 300 - 4 bytes.
						val readInt = companion.toInt(buffer)
						if (readInt !in 1..2048) {
							outer = IllegalArgumentException("unexpected tag length of $readInt")
							return@use null
						}
						val buffer2 = ByteArray(readInt)
						input.reset()
						input.skip(skip - readInt - 4)
						if (input.read(buffer2) != readInt) null else buffer2
					}
				} catch (e: IOException) {
					outer = e
					continue
				}
				if (tag == null) {
					continue
				}
				readCompressed(tag, 0) { din: DataInputStream ->
					din.readUTF()
					this.readFields(din)
				}
				tagRead = true
				break
			}

			if (!tagRead) {
				throw IOException("file corrupt", outer)
			}
		} else {
			this.setSize(dataSource.getLength(false))
			if (this.originalFile == null) {
				this.setPath(dataSource.file, false)
			}
			// When targeting SDK 30, an already indexed item for the same file supplies the uri
			// and the file to use.
			if (CompatFlags.isTargetingSdk30(App.context)) {
				val item = MediaManager.findItemByFile(dataSource.file)
				if (item != null) {
					this.uri = item.uri
					this.file = item.file
				}
			}
		}

		// The override path is mapped relative to a storage root, and it replaces the path taken
		// from the tag or the file.
		if (iconOverride != null) {
			this.setPath(iconOverride, true)
		}
		this.saveSnapshot()
		this.loaded = true
	}

	val extension2: String
		get() {
			return this.extensionLazy.value as String
		}

	val mimeType: String
		get() {
			val ext = FileUtils.getExtension(this.originalFile!!.name)
			val r = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)

			return r ?: ("*/$ext")
		}

	val displayName: String
		get() {
			return this.originalFile!!.name
		}

	/**
	 * Computed on first use with a 131072-byte buffer. A result of -1 is stored, so the next call
	 * computes again.
	 */
	val dataSize: Long
		get() {
			if (this.size == -1L) {
				this.setSize(
					this.computeDataSize(ByteArray(131072))
				)
			}
			return this.size
		}

	val fileUri: Uri
		get() {
			return this.uri ?: Uri.fromFile(this.file!!)
		}

	/**
	 * Orientation 90 gives height and orientation 180 gives width.
	 */
	val rotatedWidth: Int
		get() {
			return if (this.orientation % 180 == 0) this.width else this.height
		}

	val isInVault: Boolean
		get() {
			return this.collection != -1
		}

	/**
	 * True when a drive id is set, when the item is a gallery item, or when the settings report no
	 * drive account.
	 */
	fun isDirty(): Boolean {
		return this.gdriveId.isNotBlank() || !this.isInVault ||
			!(this.settingsLazy.value as VaultLocationImpl).hasDriveAccount()
	}

	val isMissing: Boolean
		get() = this.missingAt != 0L

	/**
	 * Returns the file length for gallery items. For vault items it gives the length without the 8
	 * extra bytes of images and without every appended data tag. It returns 0 below 90 bytes, and
	 * -1 when file is null or reading fails. Example: a 50000-byte image with one 300-byte tag
	 * gives 49992, then 49992 - 304 = 49688. The scan stops when the next 4-byte value is outside
	 * 21 to 8000, or its gzip header string does not match.
	 */
	fun computeDataSize(buffer: ByteArray): Long {
		val file = this.file
		if (file != null) {
			var dataSize = file.length()
			if (!isInVault) {
				return dataSize
			}
			if (isImage) {
				dataSize -= 8
			}
			try {
				var bufferFill = 0
				var tagCount = 0
				// strip the data tags appended to the end of the file
				while (true) {
					if (dataSize < 90) {
						return 0
					}
					// The tail is read again only when fewer than 8192 bytes of the buffer remain
					// above the tags already stripped. The read ends at the current dataSize.
					if (bufferFill < 8192 && dataSize - bufferFill > 0) {
						MediaFile.getInputStreamHolder(this.file).use { input ->
							input.skip(maxOf(dataSize - buffer.size, 0L))
							bufferFill = input.read(buffer, 0, minOf(dataSize, buffer.size.toLong()).toInt())
						}
					}

					var found = false
					val end = bufferFill - 4
					// The 4 bytes just before the current end hold the length of the tag that
					// precedes them.
					val tagLength = companion.toInt(buffer, end)

					if (tagLength < 21 || tagLength > 8000) {
						return dataSize
					}
					val start = end - tagLength
					try {
						readCompressed(buffer, start) { din: DataInputStream ->
							if (din.readUTF() == "Vaulty data file") {
								dataSize -= (tagLength + 4).toLong()
								bufferFill = start
								tagCount++
								found = true
							}
						}
					} catch (ignored: ZipException) {
					} catch (ignored: ArrayIndexOutOfBoundsException) {
					} catch (e: IOException) {
						// Once at least one tag is stripped, an IOException mentioning "magic"
						// ends the scan with the current size. Any other IOException is rethrown
						// to the outer catch, which returns -1.
						val message = e.message
						if (message == null || !message.contains("magic") || tagCount <= 0) {
							throw e
						}
						return dataSize
					}
					if (!found) {
						return dataSize
					}
				}
			} catch (ignored: IOException) {
			}
		}
		return -1L
	}

	/**
	 * Vault items only change their logical path and get a new data tag, and the file stays where
	 * it is. Gallery items are copied to the target. On success the provider row's DATA column is
	 * pointed at the new file; on a failed copy the previous path is restored. SUCCESS for a vault
	 * item means only that the path and tag were written.
	 */
	fun moveToDirectory(
		directory: File,
		resolver: ContentResolver,
		listener: ProgressCallback?,
		cache: DocumentFileCache,
	): DeleteResult {
		val success = DeleteResult.SUCCESS
		val target = File(directory, FileUtils.stripMediaExtension(this.displayName))
		val previousPath = this.originalFile
		this.setPath(target, false)
		if (this.isInVault) {
			this.writeDataFile(resolver)
			return success
		}
		try {
			val moved = this.copyOrMoveFile(listener, null, target, false, true, cache)
			if (moved == null) {
				this.setPath(previousPath!!, false)
				return DeleteResult.FAILED_ON_MOVE
			}
			this.file = moved.file
			this.setPath(moved.file, false)
		} catch (e: IOException) {
			this.setPath(previousPath!!, false)
			return DeleteResult.FAILED_ON_MOVE
		}
		try {
			val values = ContentValues()
			values.put(MediaStore.MediaColumns.DATA, this.file!!.absolutePath)
			if (resolver.update(
					this.contentUri,
					values,
					"_id = ?",
					arrayOf(this.mediaStoreId.toString())
				) == 0
			) {
				return DeleteResult.FAILED_ON_CONTENTPROVIDER
			}
			return success
		} catch (e: Exception) {
			return DeleteResult.FAILED_ON_CONTENTPROVIDER
		}
	}

	/**
	 * The source is taken from the cache when present, else from getStorage, and null is returned
	 * if it doesn't exist. With createNew, the target is created through the cache. IOExceptions,
	 * and a null from createFile, retry; both draw on one counter of 100. An
	 * IllegalArgumentException removes the target from the cache and is rethrown at once.
	 */
	@Throws(IOException::class)
	fun copyOrMoveFile(
		listener: ProgressCallback?,
		extraData: ByteArrayOutputStream?,
		target: File,
		isImage: Boolean,
		createNew: Boolean,
		cache: DocumentFileCache,
	): DocumentFileWrapper2? {
		val source = cache.getCachedFile(this.file!!) ?: this.getStorage()
		var dest: DocumentFileWrapper2? = DataSource.fromFile(null, target)
		if (!source.exists()) {
			return null
		}
		var retries = 100
		var result: DocumentFileWrapper2? = null
		do {
			try {
				val attempt: DocumentFileWrapper2? = if (createNew) {
					cache.createFile(dest!!.file) ?: throw IllegalStateException("couldn't create file")
				} else {
					dest
				}
				dest = attempt
				FileUtils.copyData(source, attempt, true, isImage, listener, extraData, cache)
				result = attempt
			} catch (e: IOException) {
				if (retries-- <= 0) {
					cache.removeFromCache(dest)
					throw e
				}
			} catch (e: IllegalArgumentException) {
				cache.removeFromCache(dest)
				throw e
			} catch (e: IllegalStateException) {
				if (retries-- <= 0) {
					throw IOException("couldn't create file")
				}
			}
		} while (result == null)
		return result
	}

	/**
	 * A vault item is moved to trash. Only with a trash timeout of 0 is its file removed right
	 * away and missingAt set. buildUpdateValues must be sent before saveSnapshot, or the update
	 * would carry no columns. A gallery item's file is deleted. If that fails while the file still
	 * exists, nothing else happens; otherwise, except on SDK Q, its provider row and empty parent
	 * folders are removed.
	 */
	fun delete(resolver: ContentResolver, cache: DocumentFileCache?) {
		if (this.isInVault) {
			this.setDeletedAt(System.currentTimeMillis())
			if ((this.settingsLazy.value as VaultLocationImpl).getTrashTimeout() == 0L) {
				val deleted = if (cache != null) {
					cache.removeFile(this.file!!)
				} else {
					this.file!!.delete()
				}
				if (deleted) {
					this.missingAt = System.currentTimeMillis()
				}
			}
			MediaQueries.updateByIds(resolver, this.buildUpdateValues(), this.mediaStoreId)
			this.saveSnapshot()
			Provider.notifyChange()
			if (this.file != null) {
				this.writeDataFile(resolver)
			}
		} else {
			val deleted = if (cache != null) {
				cache.removeFile(this.file!!)
			} else {
				this.file!!.delete()
			}
			if (!deleted && this.file!!.exists()) {
				return
			}
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
				try {
					resolver.delete(this.fileUri, null, null)
					FileUtils.deleteWithParents(this.file!!.parentFile)
				} catch (ignored: IllegalArgumentException) {
				}
			}
		}
	}

	/**
	 * Clearing deletedAt through setDeletedAt adds 10 to version once loaded. The row is updated
	 * before the snapshot is taken.
	 */
	fun restore(resolver: ContentResolver) {
		this.setDeletedAt(0)
		MediaQueries.updateByIds(resolver, this.buildUpdateValues(), this.mediaStoreId)
		this.saveSnapshot()
		if (this.file != null) {
			this.writeDataFile(resolver)
		}
	}

	/**
	 * Deletes a trashed item for good: its file is removed and missingAt recorded, so the item
	 * becomes DELETED; the row keeps deletedAt and is updated like delete does.
	 */
	fun removeFromVault(resolver: ContentResolver) {
		if (this.deletedAt == 0L) {
			this.setDeletedAt(System.currentTimeMillis())
		}
		val file = this.file
		// missingAt is recorded when there is no file, the delete succeeded, or the file is
		// already gone. If the file stays, missingAt stays unchanged.
		if (file == null || file.delete() || !file.exists()) {
			this.setMissingAt(System.currentTimeMillis())
		}
		MediaQueries.updateByIds(resolver, this.buildUpdateValues(), this.mediaStoreId)
		this.saveSnapshot()
		Provider.notifyChange()
	}

	/**
	 * Uses the date getters so lazily derived dates are filled in before they are copied.
	 * Otherwise buildUpdateValues would later report them as changed.
	 */
	fun saveSnapshot() {
		this.savedGdriveId = this.gdriveId
		this.savedHash = this.hash
		this.savedDateAdded = this.getDateAdded()
		this.savedCollection = this.collection
		this.savedVersion = this.version
		this.savedDateTaken = this.getDateTaken()
		this.savedDeletedAt = this.deletedAt
		this.savedMissingAt = this.missingAt
		this.wasSynced = this.synced
		this.savedFile = this.file
		this.savedOriginalFile = this.originalFile
		this.savedOrientation = this.orientation
		this.savedDateModified = this.getDateModified()
		this.savedSize = this.size
		this.savedWidth = this.width
		this.savedHeight = this.height
	}

	/**
	 * Falls back to dateAdded seconds times 1000. For example, dateAdded 1000 gives 1000000 ms.
	 */
	fun getDateTaken(): Long {
		if (this.dateTaken <= 0L) {
			val newTaken = this.getDateAdded() * 1000
			if (this.dateTaken != newTaken) {
				markChanged(this)
			}
			this.dateTaken = newTaken
		}
		return this.dateTaken
	}

	/**
	 * lastModified in ms divided by 1000. While lastModified is -1, the result is 0, so it is
	 * computed again on each call.
	 */
	fun getDateAdded(): Long {
		if (this.dateAdded <= 0) {
			this.setDateAdded(getDateModified() / 1000)
		}
		return this.dateAdded
	}

	/**
	 * Reads the file's time once. File.lastModified returns 0 for a missing file, and 0 is then
	 * kept, since it is not -1.
	 */
	fun getDateModified(): Long {
		if (this.lastModified == -1L) {
			val file = this.file
			if (file != null) {
				this.lastModified = file.lastModified()
			}
		}
		return this.lastModified
	}

	/**
	 * Example with a trash timeout of 1000 ms and deletedAt 5000: at time 5500 the item is
	 * RECYCLED. At time 6500 it is DELETION_PENDING, or DELETED once missingAt is set. The timeout
	 * is read from StoragePaths.settings, not from settingsLazy.
	 */
	val trashState: RecycleState
		get() {
			val deletedAt = this.deletedAt
			if (deletedAt == 0L) {
				return RecycleState.NORMAL
			}
			if (deletedAt > System.currentTimeMillis() -
				(StoragePaths.settings.value as VaultLocationImpl).getTrashTimeout()
			) {
				return RecycleState.RECYCLED
			}
			return if (this.missingAt == 0L) RecycleState.DELETION_PENDING else RecycleState.DELETED
		}

	/**
	 * Copies from file when there is one, else from the uri. The collection is set only after the
	 * copy succeeds, and failures are mapped to DeleteResult values instead of thrown.
	 */
	fun moveAndCollect(
		resolver: ContentResolver,
		collection: Int, cache: DocumentFileCache,
	): DeleteResult {
		val file = this.file
		try {
			if (file != null) {
				if (this.copyIntoVault(resolver, file, cache) == null) {
					throw IOException("failed to copy/move file")
				}
			} else {
				this.copyFromUri(resolver)
			}
			this.setCollection(collection)
			return DeleteResult.SUCCESS
		} catch (e: Exceptions.NoSpaceLeft) {
			e.printStackTrace()
			e.printStackTrace()
			return DeleteResult.FAILED_OUT_OF_SPACE
		} catch (e: IOException) {
			e.printStackTrace()
			return DeleteResult.FAILED_ON_MOVE
		} catch (e: SecurityException) {
			e.printStackTrace()
			return DeleteResult.FAILED_ON_SECURITY_EXCEPTION
		}
	}

	/**
	 * The tag is rewritten before the row update. The snapshot is taken only when the update
	 * changed a row, so a failed update leaves the changes pending for the next buildUpdateValues.
	 */
	fun updateOrientation(orientation: Int, resolver: ContentResolver) {
		this.setOrientation(orientation)
		if (this.isInVault) {
			this.writeDataFile(resolver)
		}
		try {
			if (resolver.update(
					this.contentUri,
					this.buildUpdateValues(),
					"_id = ?",
					arrayOf(this.mediaStoreId.toString())
				) > 0
			) {
				this.saveSnapshot()
			}
		} catch (ignored: Exception) {
		}
	}

	/**
	 * Appends a new tag; it does not replace the old one. The .vdata reader reads only the last
	 * tag, and computeDataSize strips all of them. Files that are missing or under 100 bytes are
	 * left alone. Three routes are tried in order until one succeeds: a direct append, a media
	 * store stream opened in "wa" mode, and the storage provider's output stream.
	 */
	fun writeDataFile(resolver: ContentResolver) {
		val dataFile = this.getStorage()
		if (!dataFile.exists() || dataFile.getLength(false) < 100) {
			return
		}
		var outFile: OutputStream? = null
		try {
			outFile = FileOutputStream(this.file!!, true)
			val data = this.data
			data.writeTo(outFile)
			data.close()
			return
		} catch (ignored: IOException) {
		} finally {
			IoUtils.closeQuietly(outFile)
		}

		// direct file access failed, try through the media store
		val uri = MediaStoreCompat.getContentUri(resolver, this.file!!.absolutePath)
		if (uri != null) {
			var stream: OutputStream? = null
			try {
				stream = resolver.openOutputStream(uri, "wa")
				if (stream != null) {
					val data = this.data
					data.writeTo(stream)
					data.close()
					return
				}
			} catch (ignored: FileNotFoundException) {
			} catch (e: IOException) {
				e.printStackTrace()
			} catch (ignored: SecurityException) {
			} finally {
				IoUtils.closeQuietly(stream)
			}
		}

		// content provider failed
		var out: OutputStream? = null
		try {
			out = DataSource.fromFile(this.file!!, this.storageLazy.value).openOutputStream2(true)
			val data = this.data
			data.writeTo(out)
			data.close()
		} catch (e: IOException) {
			e.printStackTrace()
		} finally {
			IoUtils.closeQuietly(out)
		}
	}

	/**
	 * Runs with a new DocumentFileCache created by moveToVault.
	 */
	fun moveAndCollect(resolver: ContentResolver, collection: Int): DeleteResult {
		return moveToVault(this, resolver, collection)
	}

	@Throws(IOException::class)
	fun copyIntoVault(resolver: ContentResolver, file: File, cache: DocumentFileCache): DocumentFileWrapper2? {
		// The tag is built from the current state before the copy, so it describes the item as it
		// is now. The target is a fresh unique file in the vault.
		val extraData = this.data
		val settings = this.settingsLazy.value
		val target = companion.generateUniqueVaultFile(settings)
		val storage = this.storageLazy.value
		val parentFile = file.parentFile
		// The route depends on the ordinal order of the access mode: 0 and 2 copy through
		// copyOrMoveFile without creating the target first, and 1 and 3 use FileUtils.copyTo.
		// Reordering that enum changes which route runs. A null result keeps the previous file.
		val result = when ((storage as StorageProviderImpl).getAccessMode(resolver, parentFile).ordinal) {
			0 -> this.copyOrMoveFile(null, extraData, target, this.isImage, false, cache)
			1 -> FileUtils.copyTo(this.getStorage(), target, this.isImage, null, extraData, false)
			2 -> this.copyOrMoveFile(null, extraData, target, this.isImage, false, cache)
			3 -> FileUtils.copyTo(this.getStorage(), target, this.isImage, null, extraData, false)
			else -> throw NoWhenBranchMatchedException()
		}
		this.documentFile = result
		this.file = result?.file ?: this.file
		return result
	}

	@Throws(IOException::class)
	fun copyFromUri(resolver: ContentResolver) {
		val inputStream = resolver.openInputStream(this.fileUri)
			?: throw IOException("failed to open input stream for copying")
		// Copies at most dataSize bytes, so tags or trailing bytes past that are left out. With an
		// unknown size of -1, there is no limit.
		val copySize = this.dataSize
		val copyLimit = if (copySize >= 0) copySize else Long.MAX_VALUE
		val oldFile = this.file
		val newFile = companion.generateUniqueVaultFile(this.settingsLazy.value)
		// file points at the new vault file before the copy, so the tag written after the media
		// bytes describes it.
		this.file = newFile

		val writer = ObscuredFileWriter(newFile, this.isImage)
		val buffer = BufferPool.obtain()
		try {
			IoUtils.copy(inputStream, writer.writer, buffer, null, copyLimit)

			val out = this.data
			out.writeTo(writer.writer)
			out.close()
		} finally {
			BufferPool.release(buffer)
			IoUtils.closeQuietly(inputStream)
			IoUtils.closeQuietly(writer)
		}

		// A source with a path is removed from the media store by that path. A source known only
		// by uri is deleted by uri and _id, and security or unsupported errors are ignored.
		val ids = arrayOf(this.mediaStoreId.toString())
		if (oldFile != null) {
			MediaStoreCompat.delete(resolver, oldFile.absolutePath)
			return
		}
		try {
			resolver.delete(this.fileUri, "_id=?", ids)
		} catch (ignored: SecurityException) {
		} catch (ignored: UnsupportedOperationException) {
		}
	}

	/**
	 * The canonical path is used when it can be resolved, else the absolute path. Only images and
	 * videos are inserted, and the !! makes a null insert result throw.
	 */
	fun insertIntoMediaStore(resolver: ContentResolver) {
		val values = ContentValues()
		var path: String?
		path = this.file!!.absolutePath
		try {
			path = this.file!!.canonicalPath
		} catch (ignored: IOException) {
		}

		values.put(MediaStore.MediaColumns.DATA, path)
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, this.file!!.name)
		values.put(MediaStore.MediaColumns.TITLE, this.file!!.name)
		values.put(MediaStore.MediaColumns.SIZE, this.size)
		values.put(MediaStore.MediaColumns.DATE_ADDED, this.getDateAdded())
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, this.getDateModified())
		if (this.isImage) {
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + this.extension2)
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, this.getDateTaken())
			values.put(MediaStore.MediaColumns.ORIENTATION, this.orientation)
			val result = resolver.insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
			)
			result!!.isAbsolute
		} else if (this.isVideo) {
			values.put(MediaStore.MediaColumns.MIME_TYPE, "video/" + this.extension2)
			values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, this.getDateTaken())
			val result = resolver.insert(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values
			)
			result!!.isAbsolute
		}
	}

	/**
	 * Compares cached hash codes first, then the files.
	 */
	override fun equals(obj: Any?): Boolean {
		if (obj == null) {
			return false
		}
		if (obj.hashCode() != this.hashCode()) {
			return false
		}
		val other = obj as VaultMediaItem

		return other.file == this.file
	}

	/**
	 * Layout read back by readFields: the header string, format 9, the storage-relative original
	 * path, and orientation. Then a long that readFields skips, dateTaken, dateAdded, collection,
	 * version, width, height, deletedAt, dataSize, the hash length and bytes, dateModified and
	 * gdriveId. After the gzip bytes comes their length in 4 bytes. A 300-byte gzip body therefore
	 * adds 304 bytes, which matches computeDataSize subtracting tagLength + 4.
	 */
	val data: ByteArrayOutputStream
		@Throws(IOException::class)
		get() {
			val stream = ByteArrayOutputStream()

			GZIPOutputStream(stream).use { os ->
				DataOutputStream(os).use { out ->
					out.writeUTF("Vaulty data file")
					out.writeInt(9)
					out.writeUTF(
						(this.storageLazy.value as StorageProviderImpl).toRelativePath(this.originalFile!!.absolutePath)
					)
					out.writeInt(this.orientation)
					out.writeLong(-1)
					out.writeLong(this.getDateTaken())
					out.writeLong(this.getDateAdded())
					out.writeInt(this.collection)
					out.writeInt(this.version)
					out.writeInt(this.width)
					out.writeInt(this.height)
					out.writeLong(this.deletedAt)
					out.writeLong(this.dataSize)
					out.writeInt(this.hash.size)
					out.write(this.hash)
					out.writeLong(this.getDateModified())
					out.writeUTF(this.gdriveId)
				}
			}
			val pos = stream.size()

			// the tag length follows the compressed tag
			stream.write(companion.intToByteArray(pos))
			return stream
		}

	/**
	 * Like the other setters, it marks a change only when the value differs, and only once loaded.
	 */
	fun setDateAdded(dateAdded: Long) {
		if (this.dateAdded != dateAdded) {
			markChanged(this)
		}
		this.dateAdded = dateAdded
	}

	/**
	 * Throws only when moving a vault item to -1. Assigning -1 to an item already at -1 passes.
	 */
	fun setCollection(collection: Int) {
		if (this.collection != collection) {
			if (collection == -1) {
				throw IllegalArgumentException("vaulted media cannot be set to -1 (gallery)")
			}
			markChanged(this)
		}
		this.collection = collection
	}

	fun getFile(): File? = this.file

	fun setMissingAt(missingAt: Long) {
		if (this.missingAt != missingAt) {
			markChanged(this)
		}
		this.missingAt = missingAt
	}

	fun setOrientation(orientation: Int) {
		if (this.orientation != orientation) {
			markChanged(this)
		}
		this.orientation = orientation
	}

	fun setHash(value: ByteArray) {
		if (!this.hash.contentEquals(value)) {
			markChanged(this)
		}
		this.hash = value
	}

	fun getStorage(): StorageEntry {
		return documentFile ?: DataSource.fromFile(null, file!!)
	}

	/**
	 * Hashes only the first dataSize bytes, so appended tags don't affect the digest. IO failures
	 * give null.
	 */
	fun computeMd5(buffer: ByteArray): ByteArray? {
		try {
			val dig = MessageDigest.getInstance("MD5")

			MediaFile.getInputStreamHolder(this.file).use { input ->
				var remaining = this.dataSize

				do {
					val sz = input.read(
						buffer, 0,
						minOf(
							buffer.size.toLong(), remaining
						).toInt()
					)

					dig.update(buffer, 0, sz)

					remaining -= sz.toLong()
				} while (remaining > 0)
				return dig.digest()
			}
		} catch (ignored: IOException) {
			return null
		} catch (e: Exception) {
			e.printStackTrace()
			return null
		}
	}

	fun setSize(size: Long) {
		if (this.size != size) {
			markChanged(this)
		}
		this.size = size
	}

	/**
	 * Unlike markChanged, this adds 10 to version. It also requires loaded, so reading deletedAt
	 * from a tag or cursor does not bump it.
	 */
	fun setDeletedAt(deletedAt: Long) {
		if (this.deletedAt != deletedAt && this.loaded) {
			this.version += 10
			this.lastModified = System.currentTimeMillis()
			if (this.isInVault) {
				this.synced = false
			}
		}
		this.deletedAt = deletedAt
	}

	fun setOriginalFile(originalFile: File?) {
		if (this.originalFile != originalFile) {
			markChanged(this)
		}
		this.originalFile = originalFile
	}

	fun setHeight(height: Int) {
		if (this.height != height) {
			markChanged(this)
		}
		this.height = height
	}

	/**
	 * Holds only the columns whose values differ from the last snapshot, and is empty when nothing
	 * changed. A changed originalFile also sends BUCKET_ID as its parent path's hash code, the
	 * same value setPath stores in parentHash. Column names other than MediaStore's are those of
	 * the app's own provider.
	 */
	fun buildUpdateValues(): ContentValues {
		val values = ContentValues()

		if (this.originalFile != this.savedOriginalFile) {
			values.put("path", this.originalFile!!.absolutePath)
			values.put(
				MediaStore.MediaColumns.BUCKET_ID,
				this.originalFile!!.absoluteFile.parent.hashCode()
			)

			values.put(MediaStore.MediaColumns.DISPLAY_NAME, this.displayName)
			values.put(MediaStore.MediaColumns.TITLE, this.displayName)
		}
		if (this.collection != this.savedCollection) {
			values.put("collection", this.collection)
		}
		if (this.version != this.savedVersion) {
			values.put("version_id", this.version)
		}
		if (this.deletedAt != this.savedDeletedAt) {
			values.put("is_deleted", this.deletedAt)
		}
		if (this.missingAt != this.savedMissingAt) {
			values.put("is_missing", this.missingAt)
		}
		if (!this.hash.contentEquals(this.savedHash)) {
			values.put("hash", this.hash)
		}
		if (this.gdriveId != this.savedGdriveId) {
			values.put("gdrive_id", this.gdriveId)
		}
		if (this.synced != this.wasSynced) {
			values.put("is_SYNCED", this.synced)
		}
		if (this.file != this.savedFile) {
			values.put(MediaStore.MediaColumns.DATA, this.file!!.absolutePath)
		}
		if (this.size != this.savedSize) {
			values.put(MediaStore.MediaColumns.SIZE, this.size)
		}
		if (this.getDateAdded() != this.savedDateAdded) {
			values.put(MediaStore.MediaColumns.DATE_ADDED, this.getDateAdded())
		}
		if (this.getDateModified() != this.savedDateModified) {
			values.put(MediaStore.MediaColumns.DATE_MODIFIED, this.getDateModified())
		}
		if (this.orientation != this.savedOrientation) values.put(
			MediaStore.MediaColumns.ORIENTATION,
			this.orientation
		)

		if (this.getDateTaken() != this.savedDateTaken) {
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, this.getDateTaken())
		}

		if (this.width != this.savedWidth) {
			values.put(MediaStore.MediaColumns.WIDTH, this.width)
		}
		if (this.height != this.savedHeight) {
			values.put(MediaStore.MediaColumns.HEIGHT, this.height)
		}

		return values
	}

	fun setWidth(width: Int) {
		if (this.width != width) {
			markChanged(this)
		}
		this.width = width
	}

	val isVideo: Boolean
		get() {
			return this.isVideoLazy.value as Boolean
		}

	/**
	 * With getOriginalPathFromStorage, a path under a storage root becomes relative to that root.
	 * Example: root /storage/emulated/0 and /storage/emulated/0/DCIM/Cam/a.jpg give
	 * DCIM/Cam/a.jpg, before stripMediaExtension. That branch returns early and leaves parentHash
	 * unchanged. Otherwise a vault item keeps only its parent folder and name under the DCIM
	 * directory's name.
	 */
	fun setPath(newPathParam: File, getOriginalPathFromStorage: Boolean) {
		var newPath = newPathParam

		if (getOriginalPathFromStorage) {
			for (s in (this.storageLazy.value as StorageProviderImpl).getStorageRoots()) {
				if (newPath.absolutePath.startsWith(s.absolutePath, ignoreCase = true)) {
					val ref = File(
						newPath.absolutePath.replace(
							s.absolutePath + File.separator,
							"",
							true
						)
					)
					setOriginalFile(
						File(
							ref.parent,
							FileUtils.stripMediaExtension(ref.name)
						)
					)
					return
				}
			}
			if (this.collection >= 0) {
				val ref = newPath.parentFile

				val str = if (ref != null) {
					ref.name + File.separator + newPath.name
				} else {
					"root" + File.separator + newPath.name
				}
				newPath = File(StoragePaths.dcimDir.name, str)
			}
		}
		// Example: .../Android/data/pkg/files/a.mp4 becomes <DCIM name>/files/a.mp4.
		if (newPath.path.contains("/android/data/", ignoreCase = true)) {
			newPath = File(
				File(StoragePaths.dcimDir.name, newPath.parentFile!!.name),
				newPath.name
			)
		}
		setOriginalFile(
			File(
				newPath.parent,
				FileUtils.stripMediaExtension(newPath.name)
			)
		)
		this.parentHash = this.originalFile?.absoluteFile?.parent?.hashCode() ?: 0
	}

	fun setSize(size: Long, ignored: Unit) = setSize(size)

	override fun hashCode(): Int {
		if (this.cachedHash == 0) {
			this.cachedHash = this.file?.hashCode() ?: 0
		}
		return this.cachedHash
	}

	/**
	 * Looks for the "NETSCAPE2.0" text in the first 1024 bytes. Bytes the read did not fill stay
	 * zero.
	 */
	fun computeIsAnimatedGif(): Boolean {
		try {
			MediaFile.getInputStreamHolder(this).use { input ->
				val buffer = ByteArray(1024)
				input.read(buffer, 0, 1024)
				return String(buffer, 0, 1024, Charsets.UTF_8).contains("NETSCAPE2.0")
			}
		} catch (e: IOException) {
			e.printStackTrace()
			return false
		}
	}

	/**
	 * Vault items use the app provider's uri. Gallery items use the images or the video
	 * collection, chosen by isImage.
	 */
	val contentUri: Uri
		get() {
			if (this.isInVault) {
				return Provider.contentUri
			}
			return if (this.isImage) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
		}

	/**
	 * The first int gates how much is read. For example, a tag of format 6 stops after width and
	 * height. A hash length other than 16 ends reading before the hash, lastModified and gdriveId.
	 * Setting collection 0 first makes setPath take the vault-item branch. Formats below 5 map the
	 * path relative to the storage roots.
	 */
	@Throws(IOException::class)
	fun readFields(din: DataInputStream) {
		this.setCollection(0)
		val magicBytes: Int = din.readInt()
		this.setPath(File(din.readUTF()), magicBytes < 5)
		this.setOrientation(din.readInt())
		if (magicBytes <= 0) {
			return
		}
		din.readLong()

		if (magicBytes <= 1) {
			return
		}
		val date = din.readLong()
		if (this.dateTaken != date) {
			markChanged(this)
		}
		this.dateTaken = date
		this.setDateAdded(din.readLong())
		if (magicBytes <= 2) {
			return
		}
		val collection = din.readInt()
		// A negative stored collection is read as 0, so an item read from a tag always counts as
		// vaulted.
		this.setCollection(if (collection >= 0) collection else 0)
		if (magicBytes <= 3) {
			return
		}
		this.version = din.readInt()
		if (magicBytes <= 5) {
			return
		}
		this.setWidth(din.readInt())
		this.setHeight(din.readInt())
		if (magicBytes <= 6) {
			return
		}
		this.setDeletedAt(din.readLong())
		if (magicBytes <= 7) {
			return
		}
		this.setSize(din.readLong())
		val len = din.readInt()
		if (len != 16) {
			return
		}
		this.setHash(ByteArray(len))
		din.read(this.hash)
		this.lastModified = din.readLong()
		if (magicBytes <= 8) {
			return
		}
		this.gdriveId = din.readUTF()
	}

	val isImage: Boolean
		get() {
			return this.isImageLazy.value as Boolean
		}

	val isGif: Boolean
		get() {
			return this.isGifLazy.value as Boolean
		}

	val isSpecialFormat: Boolean
		get() {
			return this.isSpecialLazy.value as Boolean
		}

	fun isThumbnailReady(): Boolean = this.thumbnailReady

	companion object {
		/**
		 * Source of toInt, intToByteArray and generateUniqueVaultFile used throughout this class.
		 */
		@JvmField
		val companion: MediaItem.Companion = MediaItem.Companion

		/**
		 * One of the 255 subfolders 00..fe of the vault's data directory, picked at random.
		 */
		@JvmStatic
		fun getRandomVaultSubFolder(settings: VaultLocation): File {
			// nextInt(255) gives 0 to 254. toHexString(10) is "a", which is padded to "0a".
			var digits = Integer.toHexString(java.util.Random().nextInt(255))
			if (digits.length == 1) {
				digits = "0$digits"
			}
			return File((settings as AppSettings).getDataDirectory(), digits)
		}

		private val fileNameCount = java.util.concurrent.atomic.AtomicInteger()

		/**
		 * A new vault file name, "<time in base 36><n>.vdata" as generateUniqueVaultFile names them,
		 * with n counting the names given in this process, so two calls never give the same name.
		 */
		@JvmStatic
		fun generateUniqueFileName(): String {
			return java.lang.Long.toString(System.currentTimeMillis(), Character.MAX_RADIX) + fileNameCount.getAndIncrement() + ".vdata"
		}

		@JvmField
		val random: Random = Random(System.nanoTime())

		@JvmStatic
		fun readCompressed(
			data: ByteArray, start: Int,
			reader: (DataInputStream) -> Unit,
		) {
			// The stream runs from start to the end of data, since ByteArrayInputStream limits the
			// length to the array size.
			ByteArrayInputStream(data, start, data.size).use { byteStream ->
				GZIPInputStream(byteStream).use { gzip ->
					DataInputStream(gzip).use { dataStream ->
						reader(dataStream)
					}
				}
			}
		}

		@JvmStatic
		fun markChanged(item: VaultMediaItem) {
			if (item.loaded) {
				item.version++
				item.lastModified = System.currentTimeMillis()
				if (item.isInVault) {
					item.synced = false
				}
			}
		}

		@JvmStatic
		fun moveToVault(item: VaultMediaItem, resolver: ContentResolver, collection: Int): DeleteResult {
			return item.moveAndCollect(resolver, collection, DocumentFileCache())
		}

		@JvmStatic
		fun isMedia(item: VaultMediaItem): Boolean {
			return item.isVideo || item.isImage
		}

		@JvmStatic
		fun clearAnimatedGif(item: VaultMediaItem): Boolean {
			// Only an animated GIF with a non-zero orientation is reset to 0 and saved.
			val animated = item.isGif && item.computeIsAnimatedGif()
			if (animated && item.orientation != 0) {
				item.updateOrientation(0, App.context.contentResolver)
			}
			return animated
		}

		@JvmStatic
		fun settingsProvider(): VaultLocation {
			// Each call looks up the Hilt entry point r_2 from the application context. The
			// per-item lazies call it once each.
			return EntryPointAccessors.fromApplication(App.context, r_2::class.java).getSettings()
		}

		@JvmStatic
		fun storageProvider(): StorageProvider {
			return EntryPointAccessors.fromApplication(App.context, r_2::class.java).getStorage()
		}
	}
}
