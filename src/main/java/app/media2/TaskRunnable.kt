/*
 * Completes a single-item hide or unhide in three steps, in order. It marks the view model's hide
 * state finished, posts a one-item message to the activity through MessageRunnable on the UI
 * thread, and launches removeItemIfLastCoroutine in the view model's scope for the stored position
 * and fragment. All inputs are captured at construction and cast back inside run.
 */
package app.media2

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import app.common.MessageRunnable
import app.mediapager.BarVisibility
import app.mediapager.removeItemIfLastCoroutine
import com.brivinor.media.pager.MediaPagerViewModel
import kotlinx.coroutines.launch

/**
 * Finishes a single-item hide or unhide in the media pager (state 1).
 */
class TaskRunnable private constructor(
    val state: Int,
    val f0: Any?, val f1: Any?, val f2: Any?, val f3: Any?,
    val i0: Int
) : Runnable {

    /**
     * Puts the arguments into the generic slots in the order run casts them back: model, activity,
     * action, fragment, with position in i0 and state fixed to 1.
     */
    constructor(
        model: MediaPagerViewModel,
        activity: AppCompatActivity?,
        action: BarVisibility,
        position: Int,
        fragment: Fragment
    ) : this(1, model, activity, action, fragment, position)

    override fun run() {
        when (state) {
            else -> {
                val viewModel = f0 as MediaPagerViewModel
                val activity = f1 as AppCompatActivity
                val action = f2 as BarVisibility
                val fragment = f3 as Fragment
                val uiState = viewModel.uiState
                val value = uiState.value
                // Writes a copy of the whole state so only hideState changes, with progress 100,
                // an empty message and isActive true, and every other field carried over.
                uiState.value = value.copy(
                    hideState = value.hideState.copy(progress = 100, message = "", isActive = true)
                )
                // Only the first two BarVisibility ordinals are handled. Any other ordinal throws. The
                // quantity is 1 because the action covers a single item.
                val quantityString = when (action.ordinal) {
                    0 -> activity.resources.getQuantityString(2131886096, 1)
                    1 -> activity.resources.getQuantityString(2131886094, 1)
                    else -> throw NoWhenBranchMatchedException()
                }
                activity.runOnUiThread(MessageRunnable(8, activity, quantityString))
                viewModel.viewModelScope.launch { viewModel.removeItemIfLastCoroutine(i0, fragment) }
            }
        }
    }
}
