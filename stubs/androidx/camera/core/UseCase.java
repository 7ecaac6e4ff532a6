package androidx.camera.core;

/**
 * Stand-in for CameraX's UseCase (androidx.camera:camera-core, not served here): the base of the
 * use cases that a camera provider binds.
 */
public abstract class UseCase {
}
