package slideshow

/**
 * How a slideshow advances: every intervalMs, in order or shuffled.
 */
data class SlideConfig(
    val intervalMs: Long,
    val shuffle: Boolean,
)
