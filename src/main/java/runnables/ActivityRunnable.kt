package runnables

import android.app.Activity
import android.widget.Toast
import com.brivinor.R

/**
 * A task on the UI thread for [activity], selected by [kind]: 6 tells that a media scan started.
 */
class ActivityRunnable(private val activity: Activity, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            6 -> Toast.makeText(activity, R.string.scanning, Toast.LENGTH_SHORT).show()
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
