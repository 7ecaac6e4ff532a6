/*
 * A notice page shown while the subscribed setting is true, the camera permission is not held and
 * the notice has not been dismissed. isVisible reads all three on every call, so granting the
 * permission hides the page on the next refresh. Its primary action runs a DispatchingTask that is
 * built once with this page and the context.
 */
package app.actioncenter

import android.content.Context
import cleaner.CleanerSettings
import app.storage.DispatchingTask
import com.brivinor.di.settings.AppSettings

class MugshotNotice(context: Context) : BasePage(context) {

    override fun unregister() {
        val settings = settings as AppSettings
        settings.saveBoolean("notice_mugshot_dismissed", true)
        super.unregister()
    }

    override fun isVisible(): Boolean
        {
            // A missing subscribed setting counts as true.
            val subscribed = (settings as AppSettings).readBoolean("subscribed", true)
            if (subscribed) {
                val cleaner = (analyticsLazy.value as CleanerSettings).hasPermission("android.permission.CAMERA")
                if (!cleaner && !(settings as AppSettings).prefs().getBoolean("notice_mugshot_dismissed", false)) {
                    return true
                }
            }
            return false
        }

    override fun getLevel(): LogLevel
        = LogLevel.NOTICE

    /**
     * The id is fixed at construction.
     */
    private val id: Long = System.currentTimeMillis()

    override fun getId(): Long = id

    override fun getIconRes(): Int
        = 2131231003

    override fun getTitle(): String
        = context.getString(2132017374)

    override fun getSubtitleRes(): Int
        = 2132017375

    override fun isSelected(): Boolean
        = true

    /**
     * The lambda reads action only when it runs, not when it is built.
     */
    override fun getPrimaryAction(): () -> Unit
        = { action(); Unit }

    override fun getSecondaryAction(): (() -> Unit)?
        = provider

    override fun getSummary(): String?
        = null

    private val action: DispatchingTask =
        DispatchingTask(1, this, context)
}
