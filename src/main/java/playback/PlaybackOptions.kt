package playback

/**
 * How the in-app player plays a video: its speed and whether it starts again at the end.
 */
data class PlaybackOptions(
    val speed: Float,
    val loop: Boolean,
)
