/*
 * Exposes the singleton drive account manager and vault location settings to code that gets its
 * dependencies through a Hilt entry point.
 */
package com.velrenix.drive

import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.sync.DriveAccountManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface DriveHelperEntryPoint {
    val driveAccountManager: DriveAccountManager
    val settings: VaultLocation
}
