package com.github.drarilio.zoomimage

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import coil3.ImageLoader
import coil3.compose.AsyncImage

/**
 * Stand-in for the zoomimage library's Coil image composable and zoom state (the library is not
 * served here). It loads [model] with [imageLoader] and lets the user zoom: pinch to scale (1x to
 * 8x), drag to pan while zoomed, double-tap to switch between 1x and 3x, a single tap calls
 * [onTap]. Unlike the library it keeps one decoded image and draws no sharper tiles when zoomed
 * in, so the state's subsampling generators are only kept.
 */
@Composable
fun CoilZoomAsyncImage(
    model: Any?,
    contentDescription: String?,
    imageLoader: ImageLoader,
    modifier: Modifier = Modifier,
    zoomState: CoilZoomState = rememberCoilZoomState(),
    onTap: ((Offset) -> Unit)? = null,
) {
    val zoomable = zoomState.zoomableState
    AsyncImage(
        model = model,
        contentDescription = contentDescription,
        imageLoader = imageLoader,
        modifier = modifier
            .pointerInput(zoomable) {
                detectTapGestures(
                    onTap = { offset -> onTap?.invoke(offset) },
                    onDoubleTap = { zoomable.switchScale() },
                )
            }
            .pointerInput(zoomable) {
                detectTransformGestures { _, pan, zoom, _ -> zoomable.transform(pan, zoom) }
            }
            .graphicsLayer(
                scaleX = zoomable.scale,
                scaleY = zoomable.scale,
                translationX = zoomable.offset.x,
                translationY = zoomable.offset.y,
            ),
    )
}

@Composable
fun rememberCoilZoomState(subsamplingImageGenerators: List<Any>? = null): CoilZoomState =
    remember { CoilZoomState(subsamplingImageGenerators.orEmpty()) }

class CoilZoomState(val subsamplingImageGenerators: List<Any>) {
    val zoomableState = ZoomableState()
}

/**
 * The scale and pan of a zoomable image.
 */
class ZoomableState {
    var scale by mutableFloatStateOf(1f)
        private set
    var offset by mutableStateOf(Offset.Zero)
        private set

    fun resetZoom() {
        scale = 1f
        offset = Offset.Zero
    }

    fun switchScale() {
        if (scale > 1f) resetZoom() else scale = 3f
    }

    fun transform(pan: Offset, zoom: Float) {
        scale = (scale * zoom).coerceIn(1f, 8f)
        offset = if (scale > 1f) offset + pan else Offset.Zero
    }
}
