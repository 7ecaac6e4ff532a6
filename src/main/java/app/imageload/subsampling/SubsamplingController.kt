/*
 * Keeps a decoder provider and subsampling engine, and changes the engine state's image source.
 * The decoders value is built from the supplied generator, or v_2.b when none is given, together
 * with a DefaultSubsamplingGenerator and a CoilSubsamplingGenerator.
 */
package app.imageload.subsampling

import app.imageload.CoilSubsamplingGenerator
import app.imageload.DefaultSubsamplingGenerator
import app.imageload.decoder.DecoderProvider
import app.imageload.engine.SubsamplingEngine
import app.imageload.generator.SubsamplingGenerator
import app.imageload.logging.LogLevel
import app.imageload.logging.SubsamplingLogger
import com.github.drarilio.zoomimage.subsampling.l_2
import com.google.android.gms.internal.measurement.z1_2
import com.google.android.gms.internal.play_billing.h_2
import collections.view.o_2
import collections.view.v_2

class SubsamplingController(
    logger: SubsamplingLogger,
    val decoderProvider: DecoderProvider?,
    val subsampling: SubsamplingEngine,
    subsamplingGenerator: Mc.b_2<SubsamplingGenerator>?,
) {
    val decoders = o_2.M0(
        subsamplingGenerator ?: v_2.b,
        z1_2.G(
            arrayOf<SubsamplingGenerator>(
                DefaultSubsamplingGenerator(),
                CoilSubsamplingGenerator()
            )
        )
    )

    fun setImage(source: l_2?) {
        val state = subsampling.state
        h_2.B()
        // Equality check, so setting the same source again keeps the existing tiles and decoder.
        if (state.imageSource == source) {
            return
        }
        val logger = state.logger
        val level = LogLevel.Debug
        // The message is built and logged only when Debug is at or above the logger's level.
        if (level >= logger.level) {
            val message = "SubsamplingState. setImage. '" + state.imageSource + "' -> '" + source + "'"
            logger.pipeline.log(level, logger.tag, message)
        }
        state.cleanTiles("setImage")
        state.cleanDecoder("setImage")
        state.imageSource = source
        // The decoder is rebuilt only when the content size is known and the new source is
        // non-null. Setting null leaves tiles and decoder cleared.
        if (state.contentSize != null && source != null) {
            state.resetDecoder("setImage")
        }
    }
}
