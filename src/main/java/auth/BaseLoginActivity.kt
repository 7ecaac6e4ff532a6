package auth

import app.base.BaseActivity
import app.events.EventDispatcher
import cleaner.CleanerSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.StorageProvider
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.di.sync.SyncAdapter
import com.brivinor.lightspeed.DriveAuthActivityComponent
import com.brivinor.login.LoginActivity
import dagger.hilt.internal.GeneratedComponent
import permissions.RuntimePermissions

/**
 * Injection base of the login entry points (LoginActivity and the activities built on it): fills
 * their fields from the app component once the context is available, before onCreate runs.
 */
abstract class BaseLoginActivity : BaseActivity() {

    lateinit var cleanerSettings: CleanerSettings

    private var injected = false

    override fun inject() {
        if (!injected) {
            injected = true
            val component = (generatedComponent() as GeneratedComponent) as DriveAuthActivityComponent
            val appComponent = component.appComponent
            analytics = appComponent.analyticsProvider.get() as EventDispatcher
            settings = appComponent.settingsProvider.get() as VaultLocation
            storage = appComponent.storageProvider.get() as StorageProvider
            cleanerSettings = appComponent.cleanerSettingsProvider.get() as CleanerSettings
            val activity = this as LoginActivity
            activity.driveAccountManager = appComponent.driveAccountManagerProvider.get() as DriveAccountManager
            activity.syncAdapter = appComponent.syncAdapterProvider.get() as SyncAdapter
            activity.runtimePermissions = RuntimePermissions(applicationContext)
        }
    }
}
