package com.github.drarilio.zoomimage.zoom

import androidx.compose.runtime.Immutable

/**
 * Single-finger zoom specifications
 */
@Immutable
data class OneFingerScaleSpec constructor(
    val panToScaleTransformer: PanToScaleTransformer = PanToScaleTransformer.Default
) {

    constructor() : this(
        panToScaleTransformer = PanToScaleTransformer.Default,
    )

    companion object {
        // Shared default instance; any spec built without arguments equals it, since data class
        // equality compares the transformer.
        val Default = OneFingerScaleSpec()
    }
}
