/*
 * Entry point that exposes the settings store, the Drive account manager and the sync adapter from
 * the injection graph.
 */
package com.velrenix

import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.di.sync.SyncAdapter

interface SyncWorkerEntryPoint {
    fun getSettings(): VaultLocation
    fun getDriveAccountManager(): DriveAccountManager
    fun getSyncAdapter(): SyncAdapter
}
