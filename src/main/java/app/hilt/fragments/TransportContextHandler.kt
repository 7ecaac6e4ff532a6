package app.hilt.fragments

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.camera.camera2.internal.g_2
import androidx.camera.camera2.internal.l_2
import androidx.preference.Preference
import app.futures.FutureCompleter
import app.futures.FutureResolver
import app.jobs.PriorityMapper
import app.store.StoreFunction
import app.transport.TransportContextInfo
import com.brivinor.settings.MediaSettingsFragment
import java.util.ArrayList

/**
 * Callback holding a number and a target object. Depending on the entry point it stores the
 * next request time of a transport context, opens the vault location picker of the media
 * settings, or waits for a camera session update.
 */
class TransportContextHandler(@JvmField val value: Long, @JvmField val target: Any) :
    Preference.OnPreferenceClickListener, FutureResolver<Any?>, StoreFunction<SQLiteDatabase, Any?> {

    constructor(value: Long, target: TransportContextInfo) : this(value, target as Any)

    /**
     * Upserts next_request_ms for the (backend_name, priority) row. It updates first and inserts
     * the key columns only when no row matched. Priority goes through PriorityMapper.toInt in both
     * the where clause and the insert.
     */
    override fun apply(database: SQLiteDatabase): Any? {
        val args = arrayOfNulls<String>(2)
        // Each entry point casts target to the type it needs and throws ClassCastException when
        // given another.
        val context = target as TransportContextInfo
        val values = ContentValues()
        values.put("next_request_ms", value)
        args[0] = context.backendName
        val priority = context.priority
        args[1] = PriorityMapper.toInt(priority).toString()
        if (database.update("transport_contexts", values, "backend_name = ? and priority = ?", args) < 1) {
            values.put("backend_name", context.backendName)
            values.put("priority", PriorityMapper.toInt(priority))
            database.insert("transport_contexts", null, values)
        }
        return null
    }

    /**
     * value is passed on to the location dialog, and the click is always consumed.
     */
    override fun onPreferenceClick(pref: Preference): Boolean {
        val fragment = target as MediaSettingsFragment
        val activity = fragment.requireActivity()
        val volumes = ArrayList(fragment.storage.getVolumes())
        VaultLocationUpdateTask(value, fragment, activity, volumes).show()
        return true
    }

    /**
     * value serves as the session update id. The returned string names the id being waited on.
     */
    override fun resolve(completer: FutureCompleter<Any?>): Any? {
        val updateId = value
        (target as l_2).j(g_2(updateId, completer))
        return "waitForSessionUpdateId:$updateId"
    }
}
