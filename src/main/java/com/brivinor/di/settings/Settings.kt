/*
 * Gives Settings a default method that returns the vault location, picking and saving one on first
 * use. Candidates are a Documents/Vaulty folder under each device storage root. It prefers an
 * existing non-empty vault with the largest size, and otherwise falls back to the root with the
 * most total space. It also holds shared collection ids and a preference key.
 */
package com.brivinor.di.settings

import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider

import app.fileops.StorageEntry

import java.io.File

interface Settings {

    /**
     * Returns the stored vault location. When none is stored yet, one is chosen among the
     * device storages and stored.
     */
    fun resolveVaultLocation(): String {
        // The default method casts this and the storage to concrete types, so any other
        // implementation throws ClassCastException.
        val settings = this as SettingsImpl
        var location = settings.getStoredVaultLocation()
        // Selection runs only while nothing is stored, so a saved location is returned unchanged.
        if (location.isEmpty()) {
            val storage: StorageProvider = settings.storage
            val deviceStorage = storage as DeviceStorage
            val candidates = ArrayList<StorageEntry>()
            for (root in deviceStorage.storageRoots()) {
                candidates.add(StorageEntry.fromFile(File(root, "Documents/Vaulty"), storage))
            }
            location = if (candidates.isEmpty()) {
                ""
            } else {
                val current = if (location.isNotEmpty()) {
                    candidates.firstOrNull {
                        it.toString().equals(location, true) &&
                                it.children().isNotEmpty() &&
                                it.exists()
                    }
                } else {
                    null
                }
                // Otherwise prefer the largest existing non-empty vault, then the largest storage
                current?.toString()
                    ?: candidates.filter { it.children().isNotEmpty() && it.exists() }
                        .maxByOrNull { it.size() }?.toString()
                    ?: File(deviceStorage.storageRoots().maxByOrNull { it.totalSpace }, "Documents/Vaulty").path
            }
            // Saving the choice stops later calls from rescanning; if there are no roots, an empty
            // string is saved and the next call scans again.
            settings.putString("vault_location", location)
        }
        return location
    }

    companion object {
        const val MAIN_VAULT_COLLECTION_ID = 0
        const val GALLERY_COLLECTION_ID = -1
        const val ENABLE_PASSWORD_HASHING = true
        const val IS_IN_GRID_VIEW = "is_in_grid_view"
    }
}
