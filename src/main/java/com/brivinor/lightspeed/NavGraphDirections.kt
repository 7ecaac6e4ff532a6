package com.brivinor.lightspeed

/**
 * The graph's global actions as the settings screens name them; SettingsDirections holds them.
 */
typealias NavGraphDirections = SettingsDirections
