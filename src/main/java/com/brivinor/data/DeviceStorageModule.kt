package com.brivinor.data

import app.fileops.FileUtils
import com.brivinor.di.storage.StorageProvider
import javax.inject.Provider

/**
 * The application's storage, for code that is not injected.
 */
object DeviceStorageModule {
    val dispatchStorage: Provider<StorageProvider> = Provider { FileUtils.getStorage() }
}
