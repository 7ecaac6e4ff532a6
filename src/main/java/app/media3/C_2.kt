package app.media3

import com.brivinor.di.storage.StorageProvider
import com.brivinor.di.sync.DriveAccountManager

/**
 * Entry point through which MediaManager's lazies reach the drive account and the storage of the
 * application component (AppComponent implements it).
 */
interface C_2 {
    fun getDriveAccountManager(): DriveAccountManager

    fun getStorage(): StorageProvider
}
