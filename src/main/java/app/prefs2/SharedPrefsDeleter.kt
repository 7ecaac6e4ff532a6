/*
 * Static wrapper over Context.deleteSharedPreferences that Java callers can use without the object
 * instance.
 */
package app.prefs2

import android.content.Context

object SharedPrefsDeleter {

    @JvmStatic
    fun deletePreferences(context: Context, name: String): Boolean =
        context.deleteSharedPreferences(name)

}
