package app.actioncenter

import android.content.Context
import app.permissions.CleanerSettings
import app.storage.DispatchingTask
import com.brivinor.di.settings.AppSettings

class MugshotNotice(context: Context) : BasePage(context) {

    /**
     * Saving the dismissed flag keeps visible false in later instances.
     */
    override fun unregister() {
        val settings = settings as AppSettings
        settings.saveBoolean("notice_mugshot_dismissed", true)
        super.unregister()
    }

    override val visible: Boolean
        get() {
            // Shown only when subscribed, CAMERA permission is missing and the notice was not
            // dismissed. All three must hold.
            val subscribed = (settings as AppSettings).readBoolean("subscribed", true)
            if (subscribed) {
                val cleaner = (analyticsLazy.value as CleanerSettings).hasPermission("android.permission.CAMERA")
                if (!cleaner && !(settings as AppSettings).prefs.getBoolean("notice_mugshot_dismissed", false)) {
                    return true
                }
            }
            return false
        }

    override val level: LogLevel
        get() = LogLevel.NOTICE

    /**
     * The id is set once at construction.
     */
    override val id: Long = System.currentTimeMillis()

    override val iconRes: Int
        get() = 2131231003

    override val title: String
        get() = context.getString(2132017374)

    override val priority: Int
        get() = 2132017375

    /**
     * Always true, so the close button is shown.
     */
    override val isSelected: Boolean
        get() = true

    override val primaryAction: () -> Unit
        get() = action

    override val secondaryAction: (() -> Unit)?
        get() = provider

    override val summary: String?
        get() = null

    /**
     * primaryAction returns this same task every time it is read.
     */
    private val action: DispatchingTask =
        DispatchingTask(1, this, context)
}
