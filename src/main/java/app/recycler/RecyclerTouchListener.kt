/*
 * Forwards every touch event, in both the intercept and the touch phase, to the wrapper's
 * handleTouchEvent; both branches on kind call the same method.
 */
package app.recycler

import app.ui.attach.SyncCallbackWrapper

import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class RecyclerTouchListener(
    val handler: SyncCallbackWrapper,
    val kind: Int,
) : RecyclerView.OnItemTouchListener {
    /**
     * The handler's result decides whether the RecyclerView claims the gesture; true routes the
     * following events to onTouchEvent.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        return when (kind) {
            0 -> handler.handleTouchEvent(e)
            else -> handler.handleTouchEvent(e)
        }
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (kind) {
            0 -> handler.handleTouchEvent(e)
            else -> handler.handleTouchEvent(e)
        }
    }

    /**
     * Disallow-intercept requests are ignored.
     */
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
