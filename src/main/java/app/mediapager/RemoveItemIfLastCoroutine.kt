package app.mediapager

import androidx.fragment.app.z_2
import com.brivinor.media.pager.MediaPagerViewModel
import kotlinx.coroutines.delay

private suspend fun MediaPagerViewModel.removeItemIfLastCoroutine(index: Int, fragmentManager: z_2) {
    // After 500 ms, index is matched against mediaStoreId, not list position.
    delay(500L)
    val list = mediaList.value
    if (!list.isNullOrEmpty()) {
        for (item in list) {
            if (item.mediaStoreId == index) {
                val current = mediaList.value
                if (current != null) {
                    // Only one item left
                    if (current.size == 1) {
                        // With one item left, the dialog is dismissed and onItemRemoved is
                        // skipped.
                        dismissDialog(fragmentManager)
                        return
                    }
                    onItemRemoved(index)
                }
                return
            }
        }
    }
    // Reached only when no item matches or the list is null or empty.
    resetState()
}
