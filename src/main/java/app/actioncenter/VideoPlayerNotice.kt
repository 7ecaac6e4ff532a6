/*
 * A notice page shown until dismissed while use_default_media_player is true, with a missing value
 * counted as true. It is the only page here with a summary, so the adapter shows its second
 * button. Both actions are MediaPlayerSettingAction instances built once in init, with arguments 0
 * and 1.
 */
package app.actioncenter

import android.content.Context
import com.brivinor.di.settings.AppSettings

class VideoPlayerNotice(context: Context) : BasePage(context) {

    /**
     * The flag is saved first, so isVisible returns false from then on.
     */
    override fun unregister() {
        (settings as AppSettings).saveBoolean("notice_video_player_dismissed", true)
        super.unregister()
    }

    override fun isVisible(): Boolean
        = !(settings as AppSettings).prefs().getBoolean("notice_video_player_dismissed", false) &&
            (settings as AppSettings).readBoolean("use_default_media_player", true)

    override fun getLevel(): LogLevel
        = LogLevel.NOTICE

    override fun isSelected(): Boolean
        = false

    private val id: Long = System.currentTimeMillis()

    override fun getId(): Long = id

    override fun getIconRes(): Int
        = 2131231022

    override fun getTitle(): String
        = context.getString(2132018019)

    override fun getSubtitleRes(): Int
        = 2132017780

    private val summary: String?

    override fun getSummary(): String? = summary

    private val primaryAction: () -> Unit

    override fun getPrimaryAction(): () -> Unit = primaryAction

    private val secondaryAction: (() -> Unit)?

    override fun getSecondaryAction(): (() -> Unit)? = secondaryAction

    init {
        // The actions are built once and shared by every getter call.
        primaryAction = MediaPlayerSettingAction(this, 0)
        summary = context.getString(2132017809)
        secondaryAction = MediaPlayerSettingAction(this, 1)
    }
}
