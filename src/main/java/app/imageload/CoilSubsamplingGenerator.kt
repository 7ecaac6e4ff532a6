/*
 * Builds a subsampling image for a successful Coil result by resolving an image source for its
 * request through n0_2.j and wrapping it in l_2 and n_2. All instances compare equal and share one
 * hash code.
 */
package app.imageload

import android.content.Context
import app.image.result.SuccessResult
import app.options.Options
import app.subsampling.SubsamplingImageGenerator
import coil3.ImageLoader
import com.github.drarilio.zoomimage.subsampling.g_2
import com.github.drarilio.zoomimage.subsampling.l_2
import com.github.drarilio.zoomimage.subsampling.m_2
import com.github.drarilio.zoomimage.subsampling.n_2
import com.google.android.gms.internal.play_billing.n0_2

class CoilSubsamplingGenerator : SubsamplingImageGenerator {

    override suspend fun generate(
        context: Context,
        imageLoader: ImageLoader,
        imageResult: SuccessResult,
        options: Options,
    ): Any {
        // The cast to nullable g_2 lets null through to the m_2 "Unsupported data" result, but any
        // other non-g_2 value throws ClassCastException.
        val imageSource = n0_2.j(context, imageLoader, imageResult.request)
            as g_2?
            ?: return m_2("Unsupported data")

        val subsamplingImage = n_2(
            l_2(imageSource, null),
        )
        return subsamplingImage
    }

    override fun equals(other: Any?): Boolean =
        this === other || (other != null && this::class.java == other::class.java)

    override fun hashCode(): Int =
        CoilSubsamplingGenerator::class.hashCode()

    override fun toString(): String {
        return "EngineCoilComposeSubsamplingImageGenerator"
    }
}
