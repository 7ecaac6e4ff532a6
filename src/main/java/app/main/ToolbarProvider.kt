/*
 * Supplies one object per kind for a MainActivity, used as a zero-argument function. Kinds 0 to 3
 * return the toolbar, the NavHostFragment, a new hidden black view and a new drawer toggle
 * delegate. Any other kind counts non-missing media, stores the count as a user property and
 * returns Unit.
 */
package app.main

import android.graphics.Color
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment
import app.events.AnalyticsEvents
import app.media3.MediaManager
import app.media3.MediaQuery
import com.brivinor.main.MainActivity
import com.brivinor.main.VaultToolbar

class ToolbarProvider(val activity: MainActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                activity.views.toolbar as VaultToolbar
            }
            1 -> {
                // Throws if the fragment with this id is missing or is not a NavHostFragment.
                activity.supportFragmentManager.findFragmentById(2131362245) as NavHostFragment
            }
            2 -> {
                // A new view on each call, starting hidden.
                View(activity).apply {
                    setBackgroundColor(Color.BLACK)
                    visibility = View.GONE
                }
            }
            3 -> {
                DrawerToggleDelegate(activity, activity.views.drawerLayout as DrawerLayout)
            }
            else -> {
                //Count all non-missing media
                val totalSize = MediaManager.queryMedia(MediaQuery.PRESET_GET_ALL_NON_MISSING)
                    .fetch(Long.MAX_VALUE)
                    .size
                    .toLong()
                // Reports the count as a string through the media analytics helper's analytics
                // object.
                val mediaAnalytics = activity.mediaAnalytics
                (mediaAnalytics.analytics as AnalyticsEvents)
                    .setUserProperty("total_vault_size", totalSize.toString())
                Unit
            }
        }
    }
}
