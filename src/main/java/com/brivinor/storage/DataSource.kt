/*
 * Deletes storage entries and wraps a java.io.File for storage access. The public fromFile,
 * createFile and createDirectory calls funnel into one private resolver. That resolver asks
 * DeviceStorage for the storage mode of the directory involved. In storage-access-framework mode
 * it wraps a DocumentFile found for the file; otherwise it wraps the plain file, first creating
 * the directory if one is requested. The deletion helpers differ in how they fail: deleteQuietly
 * returns false, while forceDelete throws.
 */
package com.brivinor.storage

import app.fileops.DocumentFileWrapper
import app.fileops.DocumentFileWrapper2
import app.fileops.StorageAccessUtils
import app.fileops.StorageEntry

import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageMode
import com.brivinor.di.storage.StorageProvider
import com.brivinor.lightspeed.App

import saf.DocumentFile

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class DataSource {
	companion object {
		/**
		 * Returns false for null or for any exception from delete; errors while emptying a
		 * directory are ignored, and delete is still tried.
		 */
		fun deleteQuietly(file: StorageEntry?): Boolean {
			if (file == null) {
				return false
			}
			try {
				if (file.isDirectory()) {
					file.deleteRecursively()
				}
			} catch (ignored: Exception) { //Ignore exception thrown during cleanup
			}
			return try {
				file.delete()
			} catch (ignored: Exception) { //Ignore exception thrown during cleanup
				false
			}
		}

		/**
		 * A null entry fails at file!!; a directory that does not exist is left alone without
		 * error.
		 */
		fun forceDelete(file: StorageEntry?) {
			if (file!!.isDirectory()) {
				if (file.exists()) {
					file.deleteRecursively()
					if (!file.delete()) {
						val message = "Unable to delete directory $file."
						throw IOException(message)
					}
				}
			} else {
				// Checked before delete, so a failure can tell a missing file from one that cannot
				// be deleted.
				val filePresent = file.exists()
				if (!file.delete()) {
					if (!filePresent) {
						throw FileNotFoundException("File does not exist: $file")
					}
					val message = "Unable to delete file: $file"
					throw IOException(message)
				}
			}
		}

		fun createFile(file: File, storage: StorageProvider): DocumentFileWrapper2 {
			return fromFile(file, false, true, storage)
		}

		fun fromFile(file: File, storage: StorageProvider): DocumentFileWrapper2 =
			fromFile(file, isDirectory = false, forCreate = false, storage)

		fun createDirectory(file: File, storage: StorageProvider): DocumentFileWrapper2 =
			fromFile(file, true, true, storage)

		/**
		 * The storage mode is resolved for a directory, e.g. /a/b/c.txt is looked up as /a/b.
		 */
		private fun fromFile(
			file: File,
			isDirectory: Boolean,
			forCreate: Boolean,
			storage: StorageProvider
		): DocumentFileWrapper2 {
			// the storage mode is looked up for the containing directory of a plain file
			val fileCopy =
				if (isDirectory || file.isDirectory || file.parentFile == null)
					file
				else
					file.parentFile
			val context = App.context
			val result =
				if ((storage as DeviceStorage)
						.storageModeFor(App.context.contentResolver, fileCopy!!)
					== StorageMode.STORAGE_ACCESS_FRAMEWORK
				) {
					// If no DocumentFile is found, the null makes the public fromFile fall back to
					// the plain wrapper.
					fromFile(
						StorageAccessUtils.findDocumentFile(file, context, isDirectory, forCreate),
						file
					)
				} else {
					// Only a requested directory is created here; for files, nothing is written to
					// disk.
					if (!file.exists() && isDirectory && forCreate) {
						file.mkdirs()
					}
					fromFile(null, file)
				}
			return result
		}

		/**
		 * A null documentFile gives DocumentFileWrapper2; otherwise the result is
		 * DocumentFileWrapper.
		 */
		fun fromFile(documentFile: DocumentFile?, file: File): DocumentFileWrapper2 {
			if (documentFile == null) {
				return DocumentFileWrapper2(file)
			}
			return DocumentFileWrapper(documentFile, file)
		}
	}
}

private fun DeviceStorage.storageModeFor(contentResolver: android.content.ContentResolver, dir: File) =
	getStorageMode(contentResolver, dir)
