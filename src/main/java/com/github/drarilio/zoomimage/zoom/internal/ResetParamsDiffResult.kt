package com.github.drarilio.zoomimage.zoom.internal

/**
 * The reset params diff result
 */
internal class ResetParamsDiffResult {

    /**
     * An empty companion still lets companion extension members be declared on it.
     */
    companion object
}
