package services

import app.media3.r_2
import com.brivinor.lightspeed.App
import dagger.hilt.android.EntryPointAccessors

/**
 * Supplies the vault settings of the application component to the share-to-hide loaders (kind 11
 * for FileUriMediaLoader, 12 for ContentUriMediaLoader).
 */
class ServiceProvider<T>(@JvmField val kind: Int) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T {
        return EntryPointAccessors.fromApplication(App.context, r_2::class.java).getSettings() as T
    }
}
