package com.brivinor.settings

import app.events.EventDispatcher
import app.main.CameraState
import com.brivinor.di.settings.AppSettings
import kotlinx.coroutines.flow.StateFlow
import vault.VaultId

/**
 * The collection the vault screen shows, as the settings root reads it.
 */
val CameraState.cameraInfo: StateFlow<VaultId?>
    get() = currentVault

/**
 * True for the main vault (id 0), whose settings root lists every screen.
 */
val VaultId.isActive: Boolean
    get() = value == 0

fun AppSettings.getLoginType(): Int = loginType

val MediaSettingsFragment.analytics: EventDispatcher
    get() = mediaPrefs
