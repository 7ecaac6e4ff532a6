package androidx.camera.core;

/**
 * Stand-in for CameraX's CameraInfo (androidx.camera:camera-core, not served here).
 */
public interface CameraInfo {
    /** Rotation of the camera sensor relative to the device's natural orientation, in degrees. */
    int getSensorRotationDegrees();
}
