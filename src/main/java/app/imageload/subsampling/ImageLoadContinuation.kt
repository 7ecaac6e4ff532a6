/*
 * Suspending entry point that passes a request key's image loader and model, along with the
 * subsampling controller, content scale and compose state, to loadImage. It adds no logic of its
 * own and returns when loadImage returns.
 */
package app.imageload.subsampling

import android.content.Context
import androidx.compose.runtime.h0_2
import app.imageload.ImageRequestKey
import app.imageload.loader.loadImage
import coil3.compose.h_2

/**
 * Loads the request's model with the request's image loader.
 */
internal suspend fun ImageLoadContinuation(
    context: Context,
    imageRequest: ImageRequestKey,
    subsamplingController: SubsamplingController,
    contentScale: h_2,
    composeState: h0_2,
) {
    loadImage(
        context = context,
        imageLoader = imageRequest.imageLoader,
        subsamplingController = subsamplingController,
        request = imageRequest.model,
        contentScale = contentScale,
        composeState = composeState
    )
}
