package app.hilt.fragments

import app.events.AnalyticsEvents
import app.events.EventDispatcher
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.settings.SecuritySettingsFragment

val SecuritySettingsFragment.analytics: EventDispatcher
    get() = viewModelFactory

fun EventDispatcher.logEvent(value: Long, category: String, action: String?, label: String?) =
    (this as AnalyticsEvents).logEvent(value, category, action, label)

fun VaultLocation.bumpSyncVersion() = (this as AppSettings).bumpSyncVersion()
