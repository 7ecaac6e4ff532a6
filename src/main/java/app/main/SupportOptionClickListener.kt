/*
 * Handles a click on one of three support options, chosen by type. Each option logs an analytics
 * event under the same event name, with the same bundle key whose value names the option. It then
 * shows the option's own message through host and closes every drawer.
 */
package app.main

import android.os.Bundle
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.analytics.AnalyticsTracker
import app.support.SupportMenuHelper
import com.brivinor.main.MainActivity

class SupportOptionClickListener(
    private val host: SupportMenuHelper,
    private val drawerLayout: DrawerLayout,
    private val type: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Types 0 and 1 have their own strings; every other value, negatives included, takes the
        // else branch.
        when (this.type) {
            0 -> {
                val bundle = Bundle()
                // host.activity must be a MainActivity, or this cast throws ClassCastException.
                val mainActivity = host.activity as MainActivity
                bundle.putString(
                    mainActivity.getString(2132017195),
                    mainActivity.getString(2132017198),
                )
                (host.analytics as AnalyticsTracker).logEvent(
                    bundle,
                    mainActivity.getString(2132017194),
                )
                // The message is shown before the drawers close.
                host.showMessage(mainActivity.getString(2132017910))
                drawerLayout.closeDrawers()
            }
            1 -> {
                val bundle = Bundle()
                val mainActivity = host.activity as MainActivity
                bundle.putString(
                    mainActivity.getString(2132017195),
                    mainActivity.getString(2132017197),
                )
                (host.analytics as AnalyticsTracker).logEvent(
                    bundle,
                    mainActivity.getString(2132017194),
                )
                host.showMessage(mainActivity.getString(2132017909))
                drawerLayout.closeDrawers()
            }
            else -> {
                val bundle = Bundle()
                val mainActivity = host.activity as MainActivity
                bundle.putString(
                    mainActivity.getString(2132017195),
                    mainActivity.getString(2132017196),
                )
                (host.analytics as AnalyticsTracker).logEvent(
                    bundle,
                    mainActivity.getString(2132017194),
                )
                // Same steps as the branches above, with the third option's value and message
                // strings.
                host.showMessage(mainActivity.getString(2132017908))
                drawerLayout.closeDrawers()
            }
        }
    }
}
