/*
 * A suspend lambda that passes a PageDecodeBlock to y_2.i; the block is built from its page and
 * the decoder of the controller's decoderProvider.
 */
package app.media.pager

import Tc.w_2
import Tc.y_2
import app.decoding.PageDecodeBlock
import app.imageload.subsampling.SubsamplingController

internal class PageScrollCoroutine(
    private val source: SubsamplingController,
    private val page: Int
) : suspend (w_2) -> Unit {
    override suspend fun invoke(scope: w_2) {
        y_2.i(
            PageDecodeBlock(page, source.decoderProvider.decoder)
        )
    }
}
