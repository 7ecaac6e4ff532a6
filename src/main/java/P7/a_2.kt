package P7

import android.content.Context
import android.content.res.Configuration

/**
 * Turns for showing a video fitted to the screen.
 */
object a_2 {
    /**
     * 90 when a video of [width] x [height] and the screen lie the other way (a wide video on an
     * upright screen, or a tall one on a wide screen), so it fills the screen; otherwise 0.
     */
    fun h(width: Int, height: Int, context: Context): Int {
        val screenIsWide = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val videoIsWide = width > height
        return if (width != height && videoIsWide != screenIsWide) 90 else 0
    }
}
