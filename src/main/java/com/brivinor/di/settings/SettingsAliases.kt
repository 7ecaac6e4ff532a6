package com.brivinor.di.settings

/*
 * The settings object of the app graph is one class, AppSettings; these are the other names that
 * callers cast it to.
 */
typealias AppSettingsImpl = AppSettings
typealias SettingsImpl = AppSettings
typealias SettingsManagerImpl = AppSettings
typealias VaultLocationImpl = AppSettings
typealias SettingsDataStore = AppSettings
typealias SettingsRepository = AppSettings
