package app.tasks

import constraints.tracker.BaseConstraintTracker
import app.viewmodel.GuardedLiveData
import com.brivinor.R
import com.brivinor.settings.OnlineBackupSettingsFragment
import androidx.core.content.res.ResourcesCompat.FontCallback as TypefaceHolder
import androidx.lifecycle.LiveData
import androidx.work.impl.constraints.ConstraintListener
import android.graphics.Typeface
import java.util.concurrent.CountDownLatch

/**
 * Runs one of several actions chosen by kind. Each kind casts target and payload to its own
 * expected types, so a mismatched pair fails with ClassCastException only when run() executes.
 * Kinds 10, 18 and 24 to 26 are handled; any other value does nothing.
 */
class TaskRunnable(val kind: Int, val target: Any?, val payload: Any?) : Runnable {

    override fun run() {
        when (kind) {
            10 -> {
                val fragment2 = target as OnlineBackupSettingsFragment
                val e4 = payload as Exception
                // Nothing is shown unless the fragment is added. Keywords are tested in order auth,
                // network, quota, permission. A message containing several of them maps to the
                // first match, and a null message gets the generic text.
                if (fragment2.isAdded) {
                    val friendlyError: String = if (e4.message?.let {
                            StringSplitter.containsIgnoreCase(it, "auth", true)
                        } == true) {
                        fragment2.getString(R.string.google_backup_error_auth_failed)
                    } else if (e4.message?.let {
                            StringSplitter.containsIgnoreCase(it, "network", true)
                        } == true) {
                        fragment2.getString(R.string.google_backup_error_network)
                    } else if (e4.message?.let {
                            StringSplitter.containsIgnoreCase(it, "quota", true)
                        } == true) {
                        fragment2.getString(R.string.google_backup_error_quota)
                    } else if (e4.message?.let {
                            StringSplitter.containsIgnoreCase(it, "permission", true)
                        } == true) {
                        fragment2.getString(R.string.google_backup_error_permission)
                    } else {
                        fragment2.getString(R.string.google_backup_error_generic_detailed)
                    }
                    val s = friendlyError
                    val drivePref = fragment2.drivePref
                    // If there is no preference, the chosen message is dropped.
                    if (drivePref != null) {
                        drivePref.summary = s
                    }
                }
            }
            18 -> {
                val typefaceHolder = target as TypefaceHolder
                val typeface = payload as Typeface
                typefaceHolder.onFontRetrieved(typeface)
            }
            24 -> {
                val observers = target as List<ConstraintListener<Any?>>
                val tracker = payload as BaseConstraintTracker
                // currentState is read once per callback, not once for the whole loop.
                observers.forEach { callback ->
                    callback.onConstraintChanged(tracker.currentState)
                }
            }
            25 -> {
                val guardedLiveData = target as GuardedLiveData
                val mutableLiveData = payload as LiveData<Any?>
                GuardedLiveData.addSourceGuarded(guardedLiveData, mutableLiveData)
            }
            26 -> {
                val latchRunnable2 = target as Runnable
                val latch = payload as CountDownLatch
                try {
                    latchRunnable2.run()
                } finally {
                    // The latch is released even if run() throws, and the exception still
                    // propagates.
                    latch.countDown()
                }
            }
        }
    }
}

private object StringSplitter {
    fun containsIgnoreCase(text: String, other: String, ignoreCase: Boolean): Boolean = text.contains(other, ignoreCase)
}
