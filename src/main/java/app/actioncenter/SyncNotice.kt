/*
 * An info page shown whenever the Drive account manager reports no login. It has no dismissed
 * flag, so it returns on every refresh until login. isSelected is false, which keeps the adapter's
 * selected-only view invisible. It supplies subtitle text rather than a resource.
 */
package app.actioncenter

import android.content.Context
import app.dispatch3.ActionRunner
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.sync.DriveAccountManager

class SyncNotice(context: Context) : BasePage(context) {

    private val lastImportTime: Long

    init {
        val prefs = settings as AppSettings
        // -1 is the default when nothing has been stored. Example: stored -1 and an install time
        // of 1000 give an id of 1000.
        val storedTime = prefs.prefs().getLong("last_sync_timestamp_v2", -1L)
        val firstInstallTime = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        lastImportTime = Math.max(storedTime, firstInstallTime)
    }

    override fun isVisible(): Boolean
        {
            val isLoggedIn = (accountLazy.value as DriveAccountManager).isLoggedIn()
            return !isLoggedIn
        }

    override fun getLevel(): LogLevel
        = LogLevel.INFO

    override fun getId(): Long
        = lastImportTime

    override fun getIconRes(): Int
        = defaultIconRes

    override fun getTitle(): String
        = context.getString(2132017890)

    override fun getSubtitle(): String
        {
            // getSubtitle is never null here, so the adapter shows this formatted text with the
            // current vault location and never uses subtitleRes.
            val loc = (settings as AppSettings).getVaultLocation()
            return context.getString(2132017184, loc)
        }

    override fun getPrimaryAction(): () -> Unit
        = ActionRunner(13, this)

    override fun getSecondaryAction(): (() -> Unit)?
        = provider

    override fun isSelected(): Boolean
        = false

    override fun getSummary(): String?
        = null
}
