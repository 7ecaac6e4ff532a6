/*
 * Keys an image request by model, equality delegate and loader; models are compared and hashed by
 * the delegate, so two distinct model objects the delegate deems equal still give equal keys.
 */
package app.imageload

import coil3.ImageLoader
import coil3.compose.AsyncImageModelEqualityDelegate

class ImageRequestKey(
    val model: Any?,
    val modelEqualityDelegate: AsyncImageModelEqualityDelegate,
    val imageLoader: ImageLoader
) {
    override fun equals(other: Any?) =
        this === other || other is ImageRequestKey &&
            modelEqualityDelegate == other.modelEqualityDelegate &&
            modelEqualityDelegate.equals(model, other.model) &&
            imageLoader == other.imageLoader

    override fun hashCode() =
        (modelEqualityDelegate.hashCode() * 31 +
            modelEqualityDelegate.hashCode(model)) * 31 +
            imageLoader.hashCode()
}
