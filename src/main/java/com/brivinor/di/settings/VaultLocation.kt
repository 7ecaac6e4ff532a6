package com.brivinor.di.settings

/**
 * The settings object that the dependency graph hands out is AppSettings; VaultLocation is the
 * name most callers know it by. Java callers use AppSettings.
 */
typealias VaultLocation = AppSettings
