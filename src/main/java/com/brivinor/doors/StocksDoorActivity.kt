/*
 * LoginActivity variant for the stocks door. inject fills the inherited dependencies plus
 * disguiseManager from the app component, reached through the generated activity component, and
 * runs at most once per instance. On login success it disables the LoginActivity component and
 * finishes with 0. It tags its login as stocksLogin and reports itself as a pro build.
 */
package com.brivinor.doors

import hooks.ContextAvailableListener
import app.doors.DoorComponentManager
import app.doors.DoorManager
import app.events.EventDispatcher
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.StorageProvider
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.di.sync.SyncAdapter
import com.brivinor.lightspeed.DriveAuthActivityComponent
import com.brivinor.login.LoginActivity
import cleaner.CleanerSettings
import dagger.hilt.internal.GeneratedComponent
import permissions.RuntimePermissions

class StocksDoorActivity : LoginActivity() {

    lateinit var disguiseManager: DoorManager
        protected set

    private var injected = false

    init {
        // Registered at construction so the listener is in place before the activity's context
        // becomes available.
        this.addOnContextAvailableListener(ContextAvailableListener(this, 3))
    }

    override fun onLoginSuccess() {
        (this.disguiseManager as DoorComponentManager).setComponentEnabled(LoginActivity::class.java, false)
        // Always passes 0, whatever was entered.
        finishLogin(0)
    }

    override fun getLoginTag() = "stocksLogin"

    override fun isProBuild() = true

    override fun inject() {
        // The flag turns repeated calls into no-ops, so each provider is read at most once per
        // activity instance.
        if (!this.injected) {
            this.injected = true
            // If the generated component is not a DriveAuthActivityComponent, this cast throws
            // ClassCastException.
            val component = (this.generatedComponent() as GeneratedComponent) as DriveAuthActivityComponent
            val appComponent = component.appComponent
            this.analytics = appComponent.analyticsProvider.get() as EventDispatcher
            this.settings = appComponent.settingsProvider.get() as VaultLocation
            this.storage = appComponent.storageProvider.get() as StorageProvider
            this.driveAccountManager = appComponent.driveAccountManagerProvider.get() as DriveAccountManager
            this.syncAdapter = appComponent.syncAdapterProvider.get() as SyncAdapter
            this.cleanerSettings = appComponent.cleanerSettingsProvider.get() as CleanerSettings
            this.disguiseManager = appComponent.disguiseManagerProvider.get() as DoorManager
            // Built from the application context rather than taken from the component like the
            // other fields.
            this.runtimePermissions = RuntimePermissions(applicationContext)

        }
    }
}
