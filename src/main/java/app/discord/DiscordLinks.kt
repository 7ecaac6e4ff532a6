/*
 * Opens an external invite link with an ACTION_VIEW intent after saving false under
 * "show_beta_discord"; the settings instance is resolved lazily from the app context on first use.
 */
package app.discord

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.brivinor.lightspeed.App
import com.brivinor.di.settings.AppSettings

object DiscordLinks {
    val settings: Lazy<AppSettings> = lazy { AppSettings.Companion.getInstance(App.Companion.getContext()) }

    fun openBetaDiscord(activity: Activity) {
        settings.value.saveBoolean("show_beta_discord", false)
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://chat.example/beta-invite")
            )
        )
    }
}
