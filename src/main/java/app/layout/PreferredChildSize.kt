package app.layout

import android.graphics.Rect
import android.util.Size

/**
 * Holds the crop rect before scaling, the child size to scale and the originally selected child size.
 */
data class PreferredChildSize(val cropRectBeforeScaling: Rect, val childSizeToScale: Size, val originalSelectedChildSize: Size)
