/*
 * Creates a directory through DataSource.createDirectory and returns its wrapper.
 */
package com.brivinor.storage

import app.fileops.DocumentFileWrapper2

import com.brivinor.di.storage.StorageProvider

import java.io.File

class DocumentFileWrapperCache {
	companion object {
		fun mkdirs(file: File, storage: StorageProvider): DocumentFileWrapper2 {
			return DataSource.createDirectory(file, storage)
		}
	}
}
