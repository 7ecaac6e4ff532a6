package app.media2

import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.common.MessageRunnable
import app.media2.events.LoadEventCollector
import app.media2.source.LoadData
import app.media2.source.LoadInfo
import app.media2.source.PeriodId
import app.mediapager.HideState
import app.mediapager.RemoveItemIfLastCoroutine
import app.ui.HostActivity
import com.brivinor.media.pager.MediaPagerViewModel
import kotlinx.coroutines.launch

/**
 * Runnable with two bodies selected by [state]: 0 hands the captured load event to the
 * forwarder owner's listener, 1 finishes a single-item action in the media pager.
 */
class TaskRunnable private constructor(
    val state: Int,
    val f0: Any?, val f1: Any?, val f2: Any?, val f3: Any?,
    val i0: Int
) : Runnable {

    /**
     * Used for state 0. The count is kept in i0 and passed as the last argument of onLoadEvent.
     */
    constructor(forwarder: LoadEventForwarder, pair: Pair<*, *>, info: LoadInfo, data: LoadData, count: Int) :
        this(0, forwarder, pair, info, data, count)

    /**
     * Used for state 1. The fragment is stored in f3 and the position in i0, not in parameter
     * order.
     */
    constructor(
        model: MediaPagerViewModel,
        activity: HostActivity,
        action: HideState,
        position: Int,
        fragment: androidx.fragment.app.z_2
    ) : this(1, model, activity, action, fragment, position)

    override fun run() {
        when (state) {
            0 -> {
                // The constructor is private, so each state's fields always hold the types its own
                // constructor stored. These casts rely on that.
                val forwarder = f0 as LoadEventForwarder
                val pair = f1 as Pair<*, *>
                val info = f2 as LoadInfo
                val data = f3 as LoadData
                (forwarder.owner.listener as LoadEventCollector).onLoadEvent(
                    pair.first as Int?, pair.second as PeriodId?, info, data, i0
                )
            }
            else -> {
                val viewModel = f0 as MediaPagerViewModel
                val activity = f1 as HostActivity
                val action = f2 as HideState
                val fragment = f3 as androidx.fragment.app.z_2
                val uiState = viewModel.uiState
                val value = uiState.value
                // Progress is forced to 100 and visible before the message is shown. copy keeps
                // every other field.
                uiState.value = value.copy(
                    progress = value.progress.copy(percent = 100, message = null, visible = true)
                )
                // Only the first two HideState ordinals are handled. Any other ordinal throws. The
                // quantity is 1 because the action covers a single item.
                val quantityString = when (action.ordinal) {
                    0 -> activity.resources.getQuantityString(2131886096, 1)
                    1 -> activity.resources.getQuantityString(2131886094, 1)
                    else -> throw NoWhenBranchMatchedException()
                }
                // runOnUiThread runs the message on the UI thread whichever thread calls run().
                activity.runOnUiThread(MessageRunnable(8, activity, quantityString))
                // The removal runs in viewModelScope, so it is cancelled if the view model is
                // cleared first.
                viewModel.viewModelScope.launch(block = RemoveItemIfLastCoroutine(viewModel, i0, fragment, null))
            }
        }
    }
}
