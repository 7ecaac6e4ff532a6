package com.brivinor.brarara

object FileSize {
    /**
     * Largest side, in pixels, of the thumbnails drawn in the file lists.
     */
    const val MAX_THUMBNAIL_DIMENSION_PIXELS = 256
}
