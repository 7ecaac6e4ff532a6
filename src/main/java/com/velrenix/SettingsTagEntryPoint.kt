/*
 * Entry point that SettingsTag passes to fromApplication to obtain the VaultLocation settings
 * object.
 */
package com.velrenix

import com.brivinor.di.settings.VaultLocation

interface SettingsTagEntryPoint {
    fun getSettings(): VaultLocation
}
