package app.actioncenter

import android.content.Context
import com.brivinor.di.settings.AppSettings

class VideoPlayerNotice(context: Context) : BasePage(context) {

    override fun unregister() {
        (settings as AppSettings).saveBoolean("notice_video_player_dismissed", true)
        super.unregister()
    }

    /**
     * Shown until dismissed, and only while use_default_media_player reads true.
     */
    override val visible: Boolean
        get() = !(settings as AppSettings).prefs.getBoolean("notice_video_player_dismissed", false) &&
            (settings as AppSettings).readBoolean("use_default_media_player", true)

    override val level: LogLevel
        get() = LogLevel.NOTICE

    /**
     * False, so the adapter keeps the close button invisible.
     */
    override val isSelected: Boolean
        get() = false

    override val id: Long = System.currentTimeMillis()

    override val iconRes: Int
        get() = 2131231022

    override val title: String
        get() = context.getString(2132018019)

    override val priority: Int
        get() = 2132017780

    override val summary: String?

    override val primaryAction: () -> Unit

    override val secondaryAction: (() -> Unit)?

    init {
        // Both actions are MediaPlayerSettingAction on this notice, told apart by 0 and 1. The
        // summary text is read once here.
        primaryAction = MediaPlayerSettingAction(this, 0)
        summary = context.getString(2132017809)
        secondaryAction = MediaPlayerSettingAction(this, 1)
    }
}
