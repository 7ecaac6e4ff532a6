package app.prefs

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

/**
 * One edit of [store]'s preferences: [transform] changes them, and the DataStore writes the
 * result in a single transaction.
 */
class PreferencesEditContinuation(val store: PreferencesStore, val transform: (MutablePreferences) -> Any?) {

    suspend fun run(): Preferences = store.dataStore.edit { transform(it) }
}
