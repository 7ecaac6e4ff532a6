/*
 * Runnable whose type chooses the action on a login activity. Type 0 opens a web quote page for
 * the query, and any other type passes the query to intruderMugshot.capture with a follow-up task
 * wrapping a type-0 ActivityTask, then shows a short toast.
 */
package app.login.actions

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.widget.Toast
import app.storage.DispatchingTask
import com.brivinor.login.LoginActivity

class ActivityTask(
    val activity: LoginActivity,
    val query: String,
    val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/finance/quote/" + Html.escapeHtml(query) + ":NASDAQ")
                )
            )

            else -> {
                activity.intruderMugshot.capture(query, DispatchingTask(25, activity, ActivityTask(activity, query, 0)))
                // The toast text resource depends on isProBuild.
                val message = if (activity.isProBuild()) 2132017988 else 2132017515
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
