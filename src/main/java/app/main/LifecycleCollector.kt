/*
 * Runs a ToolbarStateCollector each time the activity reaches STARTED and cancels it when the
 * lifecycle drops below STARTED.
 */
package app.main

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.brivinor.main.MainActivity
import kotlinx.coroutines.CoroutineScope

internal class LifecycleCollector(
    private val activity: MainActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        activity.lifecycle.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            { ToolbarStateCollector(activity).run(this) },
        )
    }
}
