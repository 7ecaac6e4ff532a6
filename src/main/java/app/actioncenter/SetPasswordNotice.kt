/*
 * A warning page shown until dismissed while checkPassword returns true for the argument given. It
 * is always selected, and one ActionRunner is reused as its primary action on every call.
 */
package app.actioncenter

import android.content.Context
import app.dispatch3.ActionRunner
import com.brivinor.di.settings.AppSettings

class SetPasswordNotice(context: Context) : BasePage(context) {

    /**
     * Always true, and isSelected returns it, so the adapter shows the selected-only view for this
     * page.
     */
    private val dismissable: Boolean = true

    override fun unregister() {
        (settings as AppSettings).saveBoolean("notice_set_password_dismissed", true)
        super.unregister()
    }

    /**
     * The dismissed flag is tested first, so checkPassword is not called once the notice has been
     * dismissed.
     */
    override fun isVisible(): Boolean
        = !(settings as AppSettings).prefs().getBoolean("notice_set_password_dismissed", false) &&
            (settings as AppSettings).checkPassword("")

    override fun getLevel(): LogLevel
        = LogLevel.WARNING

    override fun getSubtitleRes(): Int
        = 2132017744

    override fun isSelected(): Boolean
        = dismissable

    private val id: Long = System.currentTimeMillis()

    override fun getId(): Long = id

    override fun getIconRes(): Int
        = 2131231057

    override fun getTitle(): String
        = context.getString(2132017873)

    override fun getSummary(): String?
        = null

    override fun getPrimaryAction(): () -> Unit
        = action

    override fun getSecondaryAction(): (() -> Unit)?
        = provider

    private val action: ActionRunner = ActionRunner(15, this)
}
