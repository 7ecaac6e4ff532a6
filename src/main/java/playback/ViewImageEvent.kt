package playback

/**
 * What a video page reports to the pager: a tap that shows or hides the controls, and the start
 * and stop of playback.
 */
enum class ViewImageEvent {
    TOGGLE_CONTROLS,
    PLAYBACK_STARTED,
    PLAYBACK_STOPPED,
}
