package app.mediapager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.brivinor.media.pager.MediaPagerComposeFragment

/**
 * Runs the fragment's collector while its view lifecycle is at least STARTED.
 */
private suspend fun MediaPagerComposeFragment.fragmentStartedCollector() = viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
    // Cancelled when the view drops below STARTED and restarted each time it returns to STARTED.
    MediaPagerCollector()
}
