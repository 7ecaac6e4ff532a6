package app.mediapager;

/**
 * Holds the playback settings for the video player instance.
 *
 * @property isLoopEnabled Boolean indicating if the current video should auto-repeat.
 * @property playbackSpeed The rate at which the video is played.
 */
public final class VideoPlayerState {
    public final boolean isLoopEnabled;
    public final float playbackSpeed;

    /**
     * Argument order is speed then loop, the reverse of the field order.
     */
    public VideoPlayerState(float playbackSpeed, boolean isLoopEnabled) {
        this.isLoopEnabled = isLoopEnabled;
        this.playbackSpeed = playbackSpeed;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VideoPlayerState)) return false;
        VideoPlayerState videoPlayerState = (VideoPlayerState) obj;
        if (this.isLoopEnabled != videoPlayerState.isLoopEnabled) return false;
        // Float.compare keeps equality consistent with Float.hashCode, including for NaN.
        return Float.compare(this.playbackSpeed, videoPlayerState.playbackSpeed) == 0;
    }

    public final int hashCode() {
        // For speed 1.0f and loop true: 1231 * 31 + 1065353216 = 1065391377.
        return Float.hashCode(this.playbackSpeed) + (Boolean.hashCode(this.isLoopEnabled) * 31);
    }

    public final String toString() {
        return "VideoPlayerState(isLoopEnabled=" + this.isLoopEnabled + ", playbackSpeed=" + this.playbackSpeed + ")";
    }
}
