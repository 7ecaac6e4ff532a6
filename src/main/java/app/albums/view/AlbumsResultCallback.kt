/*
 * Handles results of activities launched from the albums screen. On RESULT_OK it queues a
 * HideState task at real-time priority, passing 1 for mode 0 and 2 for any other mode. In every
 * case, cancellation included, it calls touchLastOpen on the app settings.
 */
package app.albums.view

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.brivinor.albums.AlbumsFragment
import com.brivinor.di.settings.AppSettings
import com.brivinor.helpers.BackgroundTasks

class AlbumsResultCallback(private val fragment: AlbumsFragment, private val mode: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            0 -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    BackgroundTasks.addREALTIMEPriorityTask(task = HideState(fragment, 1))
                }
                (fragment.settings as AppSettings).touchLastOpen()
            }
            else -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    BackgroundTasks.addREALTIMEPriorityTask(task = HideState(fragment, 2))
                }
                (fragment.settings as AppSettings).touchLastOpen()
            }
        }
    }
}
