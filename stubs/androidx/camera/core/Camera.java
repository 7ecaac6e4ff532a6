package androidx.camera.core;

/**
 * Stand-in for CameraX's Camera (androidx.camera:camera-core, not served here): a camera bound to
 * a lifecycle.
 */
public interface Camera {
    CameraInfo getCameraInfo();
}
