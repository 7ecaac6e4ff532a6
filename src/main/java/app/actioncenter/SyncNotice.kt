package app.actioncenter

import android.content.Context
import app.dispatch3.ActionRunner
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.sync.DriveAccountManager

class SyncNotice(context: Context) : BasePage(context) {

    private val lastImportTime: Long

    init {
        val prefs = settings as AppSettings
        val storedTime = prefs.prefs.getLong("last_sync_timestamp_v2", -1L)
        val firstInstallTime = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        // The later of the stored sync time and the install time. For example, stored -1 and
        // install 1000 give 1000, so an unset value falls back to install time.
        lastImportTime = Math.max(storedTime, firstInstallTime)
    }

    /**
     * Shown only while DriveAccountManager reports no login.
     */
    override val visible: Boolean
        get() {
            val isLoggedIn = (googleDriveLazy.value as DriveAccountManager).isLoggedIn()
            return !isLoggedIn
        }

    override val level: LogLevel
        get() = LogLevel.INFO

    /**
     * The id is fixed at construction and stays the same across rebinds.
     */
    override val id: Long
        get() = lastImportTime

    override val iconRes: Int
        get() = defaultIconRes

    override val title: String
        get() = context.getString(2132017890)

    override val subtitle: String
        get() {
            val loc = (settings as AppSettings).vaultLocation
            return context.getString(2132017184, loc)
        }

    override val primaryAction: () -> Unit
        get() = ActionRunner(13, this)

    override val secondaryAction: (() -> Unit)?
        get() = provider

    override val isSelected: Boolean
        get() = false

    override val summary: String?
        get() = null
}
