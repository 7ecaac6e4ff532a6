/*
 * A notice page shown while the door is on and the disguise notice has not been dismissed.
 * Visibility, icon, title and id are fixed in init, so later changes to loginType or the
 * LoginActivity component are only seen by a new instance. getSubtitleRes, in contrast, reads
 * loginType on every call. Unregistering stores the dismissed flag before BasePage's own
 * unregister runs.
 */
package app.actioncenter

import android.content.Context
import app.doors.DoorComponentManager
import app.dispatch3.ActionRunner
import com.brivinor.di.settings.AppSettings
import com.brivinor.login.LoginActivity

class DisguiseNotice(context: Context) : BasePage(context) {

    override fun unregister() {
        val settings = this.settings as AppSettings
        // Once the flag is saved, every later instance computes visible as false in init.
        settings.saveBoolean("notice_disguise_dismissed", true)
        super.unregister()
    }

    private val visible: Boolean

    override fun isVisible(): Boolean = visible

    /**
     * The subtitle and icon switch on the same loginType value, so the text and icon always agree.
     */
    override fun getSubtitleRes(): Int
        {
            val settings2 = this.settings as AppSettings
            return if (settings2.loginType == 524289) {
                2132017363
            } else {
                2132017361
            }
        }

    private val title: String

    override fun getTitle(): String = title

    override fun isSelected(): Boolean = true

    override fun getLevel(): LogLevel = LogLevel.NOTICE

    private val iconRes: Int

    override fun getIconRes(): Int = iconRes

    private val id: Long

    override fun getId(): Long = id

    override fun getSummary(): String? = null

    /**
     * Each call builds a new ActionRunner.
     */
    override fun getPrimaryAction(): () -> Unit
        = ActionRunner(14, this)

    override fun getSecondaryAction(): (() -> Unit)?
        = this.provider

    init {
        val settings = this.settings as AppSettings
        this.iconRes = if (settings.loginType == 524289) {
            2131755011
        } else {
            2131755009
        }

        val mgr = storageLazy.value as DoorComponentManager
        val loginIntent = LoginActivity::class.java
        // The door is on while the launcher's LoginActivity component is disabled.
        val isDoorEnabled = !mgr.isComponentEnabled(loginIntent)
        val prefs = (this.settings as AppSettings).prefs()
        val dismissed = prefs.getBoolean("notice_disguise_dismissed", false)
        // For example, if the LoginActivity component is enabled, isDoorEnabled is false and the
        // page stays hidden whatever the dismissed flag holds.
        this.visible = isDoorEnabled && !dismissed

        this.title = context.getString(2132017360)
        // The creation time in milliseconds becomes the id, so two instances built at different
        // moments get different ids.
        this.id = System.currentTimeMillis()
    }
}
