package app.actioncenter

import android.content.Context
import app.dispatch3.ActionRunner
import com.brivinor.di.settings.AppSettings

class SetPasswordNotice(context: Context) : BasePage(context) {

    private val dismissable: Boolean = true

    /**
     * The saved flag keeps visible false in every later instance.
     */
    override fun unregister() {
        (settings as AppSettings).saveBoolean("notice_set_password_dismissed", true)
        super.unregister()
    }

    /**
     * The dismissed check runs first, so checkPassword is skipped once the notice is dismissed.
     */
    override val visible: Boolean
        get() = !(settings as AppSettings).prefs.getBoolean("notice_set_password_dismissed", false) &&
            (settings as AppSettings).checkPassword("")

    override val level: LogLevel
        get() = LogLevel.WARNING

    override val priority: Int
        get() = 2132017744

    /**
     * Mirrors dismissable, which is always true, so the close button shows.
     */
    override val isSelected: Boolean
        get() = dismissable

    override val id: Long = System.currentTimeMillis()

    override val iconRes: Int
        get() = 2131231057

    override val title: String
        get() = context.getString(2132017873)

    override val summary: String?
        get() = null

    override val primaryAction: () -> Unit
        get() = action

    override val secondaryAction: (() -> Unit)?
        get() = provider

    private val action: ActionRunner = ActionRunner(15, this)
}
