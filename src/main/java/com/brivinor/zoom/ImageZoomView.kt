package com.brivinor.zoom

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import com.brivinor.media.MediaItem

/**
 * An image view that shows one media item fitted to the view, turned by the item's orientation,
 * and lets the user pinch to zoom (up to the full resolution, at least 2x), pan and double-tap to
 * zoom in or back out.
 */
class ImageZoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    var mediaItem: MediaItem? = null

    private var orientation = 0
    private var fullWidth = 0
    private var fullHeight = 0
    private val baseMatrix = Matrix()
    private val userMatrix = Matrix()
    private val drawMatrix = Matrix()
    private var userScale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val target = (userScale * detector.scaleFactor).coerceIn(1f, maxScale())
            val factor = target / userScale
            userScale = target
            userMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (userScale <= 1f) {
                return false
            }
            userMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (userScale > 1f) {
                resetZoom()
            } else {
                val target = minOf(2f, maxScale())
                userScale = target
                userMatrix.postScale(target, target, e.x, e.y)
                applyMatrix()
            }
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    /**
     * Shows drawable turned by orientation (degrees) and resets the zoom.
     */
    fun setImageDrawable(drawable: Drawable?, orientation: Int) {
        this.orientation = orientation
        super.setImageDrawable(drawable)
        resetZoom()
    }

    /**
     * The size of the full image, which bounds the zoom.
     */
    fun setImageSize(width: Int, height: Int) {
        fullWidth = width
        fullHeight = height
    }

    fun getBitmapWidth(): Int = drawable?.intrinsicWidth ?: 0

    fun getBitmapHeight(): Int = drawable?.intrinsicHeight ?: 0

    fun isZoomMin(): Boolean = userScale <= 1f

    fun resetZoom() {
        userScale = 1f
        userMatrix.reset()
        fitBase()
        applyMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetZoom()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /**
     * How far the user may zoom: to the full resolution of the image, and at least 2x.
     */
    private fun maxScale(): Float {
        val d = drawable ?: return 1f
        val turned = orientation % 180 != 0
        val shownWidth = if (turned) d.intrinsicHeight else d.intrinsicWidth
        val full = if (turned) fullHeight else fullWidth
        val fit = baseScale()
        if (shownWidth <= 0 || fit <= 0f) {
            return 2f
        }
        val toFull = if (full > 0) full.toFloat() / (shownWidth * fit) else 1f
        return maxOf(2f, toFull)
    }

    private fun baseScale(): Float {
        val d = drawable ?: return 1f
        val turned = orientation % 180 != 0
        val w = (if (turned) d.intrinsicHeight else d.intrinsicWidth).toFloat()
        val h = (if (turned) d.intrinsicWidth else d.intrinsicHeight).toFloat()
        if (w <= 0f || h <= 0f || width == 0 || height == 0) {
            return 1f
        }
        return minOf(width / w, height / h)
    }

    private fun fitBase() {
        baseMatrix.reset()
        val d = drawable ?: return
        val w = d.intrinsicWidth.toFloat()
        val h = d.intrinsicHeight.toFloat()
        if (w <= 0f || h <= 0f) {
            return
        }
        baseMatrix.postRotate(orientation.toFloat(), w / 2f, h / 2f)
        val bounds = RectF(0f, 0f, w, h)
        baseMatrix.mapRect(bounds)
        baseMatrix.postTranslate(-bounds.left, -bounds.top)
        val scale = baseScale()
        baseMatrix.postScale(scale, scale)
        baseMatrix.postTranslate((width - bounds.width() * scale) / 2f, (height - bounds.height() * scale) / 2f)
    }

    private fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(userMatrix)
        imageMatrix = drawMatrix
    }
}
