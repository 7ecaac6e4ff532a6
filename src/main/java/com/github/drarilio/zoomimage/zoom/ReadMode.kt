package com.github.drarilio.zoomimage.zoom

import androidx.compose.runtime.Immutable

/**
 * Read mode, used to determine which read mode the picture should be displayed in
 */
@Immutable
data class ReadMode constructor(
    val sizeType: Int = 3,
    val decider: q_2 = q_2.Default,
) {

    companion object {
        /**
         * Uses sizeType 3 and q_2.Default; equals any ReadMode built without arguments.
         */
        val Default = ReadMode()
    }
}
