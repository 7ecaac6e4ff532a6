/*
 * Builds the subsampling input for images whose Coil request data is a VaultyLoadData, streaming
 * the bytes through VaultyImageSource and filling in size and MIME type when they are unknown. Any
 * other request gets null.
 */
package app.vault.coil

import android.content.Context
import app.image.result.SuccessResult
import coil3.ImageLoader
import com.github.drarilio.zoomimage.subsampling.f_2
import com.github.drarilio.zoomimage.subsampling.h_2
import com.github.drarilio.zoomimage.subsampling.l_2
import com.github.drarilio.zoomimage.subsampling.n_2
import com.google.android.gms.internal.auth.P_2
import graphics.LoadedImage
import subsampling.SubsamplingGenerator

class VaultySubsamplingGenerator : SubsamplingGenerator {
    override suspend fun generate(
        context: Context,
        imageLoader: ImageLoader,
        result: SuccessResult,
        requests: LoadedImage,

    ): n_2? {
        // get your VaultyLoadData out of request.data
        val data = result.request.data as? VaultyLoadData
            ?: return null           // not ours, punt to default

        // Fall back to default dimensions when width/height are unknown
        val streamSource = VaultyImageSource(context.contentResolver, data)
        // Non-positive sizes fall back to defaults: width 0 becomes 8000 and height -1 becomes
        // 6000, while 4032 by 3024 passes through unchanged.
        val width  = data.width.takeIf  { it > 0 } ?: 8000
        val height = data.height.takeIf { it > 0 } ?: 6000
        val mimeType = data.mimeType ?: "image/jpeg"


        return n_2(l_2(h_2(streamSource),  f_2(P_2.b(width,height),mimeType)))
    }
    /**
     * All instances compare equal, and hashCode depends only on the class, so the two stay
     * consistent.
     */
    override fun equals(other: Any?) = other is VaultySubsamplingGenerator
    override fun hashCode() = VaultySubsamplingGenerator::class.java.hashCode()

    override fun toString(): String {
        return "VaultyCoilViewSubsamplingImageGenerator"
    }
}
