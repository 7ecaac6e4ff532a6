package app.main

import com.brivinor.main.MainActivity
import kotlinx.coroutines.CoroutineScope

internal class ToolbarStateCollector(
    private val activity: MainActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        // Suspends while collecting; every toolbar state is applied to the activity's toolbar.
        activity.viewModel.toolbarState.collect { activity.applyActionBarConfig(it) }
    }
}
