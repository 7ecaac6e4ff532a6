package app.mediapager

import app.collectors.FragmentFlowCollector
import com.brivinor.media.pager.MediaPagerComposeFragment
import kotlinx.coroutines.CoroutineScope

// Collects the view model's UI state for as long as the coroutine runs.
class UiStateCollectJob(val fragment: MediaPagerComposeFragment,) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		// Suspends while collecting. Cancelling the calling coroutine stops delivery to the
		// collector.
		fragment.mediaViewModel.uiStateFlow.collect(FragmentFlowCollector(6, fragment))
	}
}
