package app.mediapager

import androidx.fragment.app.Fragment
import com.brivinor.media.pager.MediaPagerViewModel
import kotlinx.coroutines.delay

suspend fun MediaPagerViewModel.removeItemIfLastCoroutine(index: Int, fragmentManager: Fragment) {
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
    // Reached only when no item matches or the list is null or empty. A list that the media cache
    // refilled without its last item leaves the pager too; one refilled without another item keeps
    // the position within it.
    if (list != null && list.isEmpty()) dismissDialog(fragmentManager) else {
        resetState()
        if (list != null && getCurrentPosition() >= list.size) setCurrentPosition(list.size - 1)
    }
}
