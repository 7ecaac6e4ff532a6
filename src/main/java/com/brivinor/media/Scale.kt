package com.brivinor.media

/**
 * Possible scale types to define how a bitmap should be scaled.
 */
object Scale {
    /**
     * Each scale type needs a distinct int code.
     */
    const val INSIDE_EDGE = 0
    const val CROP_SQUARE = 2
    const val OUTSIDE_EDGE = 3
}
