/*
 * Asks the controller's decoder loader to prefetch the item at the given index.
 */
package app.player

import app.imageload.subsampling.SubsamplingController

internal suspend fun SubsamplingController.prefetchTask(index: Int) {
    decoderProvider.loader.prefetch(index)
}
