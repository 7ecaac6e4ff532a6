package app.mediapager;

/**
 * Command to change the current media item to a specific position.
 *
 * @property position The position of the desired media item.
 */
public final class SetCurrentPosition extends PlayerCommand {
    public final int position;

    public SetCurrentPosition(int position) {
        this.position = position;
    }

    /**
     * Equality and hash use only position. No range check is made, so negative or out-of-range
     * values are kept as given.
     */
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SetCurrentPosition)) return false;
        return this.position == ((SetCurrentPosition) obj).position;
    }

    public final int hashCode() {
        return Integer.hashCode(this.position);
    }

    public final String toString() {
        return androidx.camera.camera2.internal.x_2.e(this.position, "SetCurrentPosition(position=", ")");
    }
}
