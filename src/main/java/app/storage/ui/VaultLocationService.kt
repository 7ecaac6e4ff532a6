package app.storage.ui

import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.AppComponentImpl
import com.brivinor.lightspeed.ComponentMarker
import dagger.hilt.android.EntryPointAccessors

/**
 * The app's VaultLocation settings, taken from the application component.
 */
fun getVaultLocationService(): VaultLocation =
    (EntryPointAccessors.fromApplication(App.getContext(), ComponentMarker::class.java) as AppComponentImpl).settings
