package app.zoom

import android.util.TypedValue
import android.view.ScaleGestureDetector
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.dispatch.CodeUtils
import com.brivinor.di.settings.AppSettings
import com.brivinor.views.ScalableRecyclerView
import kotlin.math.roundToInt

/**
 * A custom [ScaleGestureDetector.SimpleOnScaleGestureListener] that reacts to pinch gestures
 * by resizing the number of columns in the injected [ScalableRecyclerView].
 */
class PinchZoomListener(val recyclerView: ScalableRecyclerView): ScaleGestureDetector.SimpleOnScaleGestureListener() {
    /**
     * 50dp converted to pixels for this display. Each such step of finger travel changes the
     * column count by one, e.g. 100px per column at density 2.0.
     */
    val stepSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, recyclerView.resources.displayMetrics)

    var startSpan = 0f
    var startColumns = 0

    /**
     * Fires rapidly whenever the user's pinching fingers move farther apart or closer together on the screen.
     *
     * It compares the current distance between the fingers (`currentSpan`) against the
     * [startSpan] captured when the gesture began. It divides this difference by a [stepSizePx]
     * (e.g., 50dp) to determine how many columns to add or remove, slaving the grid rendering
     * to the user's physical gesture gradually rather than waiting for the gesture to end.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // span gets smaller as you pinch closer
        val spanDelta = startSpan - detector.currentSpan
        // A shrinking span (pinching in) gives a positive delta and more columns. Example: start
        // span 600px, current 360px, step 100px gives 240 / 100 = 2.4, rounded to 2 extra columns.
        val columnDelta = (spanDelta / stepSizePx).roundToInt()
        val newNumColumns = startColumns + columnDelta
        recyclerView.setNumColumns(newNumColumns)

        return super.onScale(detector)
    }

    /**
     * Fires exactly once when the user first touches the screen with two or more fingers to perform a zoom.
     *
     * It captures the current state of the [recyclerView]'s StaggeredGridLayoutManager (e.g., how many columns it has).
     * It also records the exact starting pixel distance (`span`) between the fingers.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        val gridLayoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager?
        startColumns = gridLayoutManager?.spanCount ?: 3
        // Recorded once so every onScale measures total travel from the gesture start, not from
        // the previous event.
        startSpan = detector.currentSpan
        return super.onScaleBegin(detector)
    }

    /**
     * Fires exactly once when the user lifts at least one of their fingers off the screen, ending the pinch gesture.
     *
     * It takes the final number of columns of the grid and calculates the new size
     * of each thumbnail from the view's measured width. It then persists this new "columnWidth" to
     * [AppSettings], under a key built from the view's layout key and layout mode.
     */
    override fun onScaleEnd(detector: ScaleGestureDetector) {
        val gridLayoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager?
        val newNumColumns = gridLayoutManager?.spanCount ?: 3
        // Integer division drops the remainder: 1080px over 4 columns stores 270.
        recyclerView.columnWidth = recyclerView.measuredWidth / newNumColumns
        val settings = recyclerView.settings as AppSettings
        val viewName = CodeUtils.concatTwo(recyclerView.layoutPrefsKey, recyclerView.layoutMode.name)
        // The key includes the layout key and mode, so each screen and mode keeps its own saved
        // width.
        settings.saveInt(recyclerView.columnWidth, "thumbnail_size_$viewName" + settings.vaultSuffix())


        super.onScaleEnd(detector)
    }

}
