package logging

import app.providers.ServiceProvider
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.storage.StorageProvider
import java.io.File

/**
 * The log files attached to the support email: the external log (".nomedia" in the vault folder)
 * and the internal one in the app's files, with the settings and storage used to copy them.
 */
object LogFiles {
    val settings: Lazy<AppSettings> = lazy { ServiceProvider(18).get() as AppSettings }
    val storage: Lazy<StorageProvider> = lazy { ServiceProvider(19).get() as StorageProvider }
    val externalLog: Lazy<File> = lazy { ServiceProvider(20).get() as File }
    val internalLog: Lazy<File> = lazy { ServiceProvider(21).get() as File }
}
