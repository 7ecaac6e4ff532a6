/*
 * Carries a single float speed for the player. Equality uses Float.compare, so NaN equals NaN and
 * 0.0f differs from -0.0f. This stays consistent with Float.hashCode.
 */
package app.mediapager;

/**
 * Command to set the playback speed multiplier.
 *
 * @property speed The playback speed multiplier.
 */
public final class SetPlaybackSpeed extends PlayerCommand {
    public final float speed;

    public SetPlaybackSpeed(float speed) {
        this.speed = speed;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SetPlaybackSpeed)) return false;
        return Float.compare(this.speed, ((SetPlaybackSpeed) obj).speed) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.speed);
    }

    public final String toString() {
        return "SetPlaybackSpeed(speed=" + this.speed + ")";
    }
}
