package app.main

import com.brivinor.main.MainActivity
import kotlinx.coroutines.CoroutineScope

internal class ToolbarStateCollector(
    private val activity: MainActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        // Suspends while collecting, and one MimeUtils instance receives every toolbar state.
        activity.viewModel.toolbarState.collect(MimeUtils())
    }
}
