package app.mediapager;

/**
 * A command from the pager screen to MediaPagerViewModel.onEvent: one of the SimpleCommand
 * instances, or SetCurrentPosition or SetPlaybackSpeed with their value.
 */
public abstract class PlayerCommand {
}
