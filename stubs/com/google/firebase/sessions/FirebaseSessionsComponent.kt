@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.google.firebase.sessions

import android.content.Context
import androidx.datastore.preferences.preferencesDataStoreFile
import java.io.File

/**
 * Stand-in for firebase-sessions' FirebaseSessionsComponent (2.1 and later; the served
 * firebase-sessions 2.0.7 has none): only the file providers of its two preference data stores,
 * which app.album.ui.DependencyProvider calls under their R8 names (b: the settings store, d: the
 * session details store), with the file names that 2.0.7 gives those stores.
 */
interface FirebaseSessionsComponent {
    interface MainModule {
        companion object {
            fun b(appContext: Context): File =
                appContext.preferencesDataStoreFile(SessionDataStoreConfigs.SETTINGS_CONFIG_NAME)

            fun d(appContext: Context): File =
                appContext.preferencesDataStoreFile(SessionDataStoreConfigs.SESSIONS_CONFIG_NAME)
        }
    }
}
