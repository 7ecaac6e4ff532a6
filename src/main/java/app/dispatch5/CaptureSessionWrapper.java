/*
 * Holds two untyped slots, session and config, and forwards burst and repeating capture calls to a
 * camera2 CameraCaptureSession. The capture methods work only when session holds a
 * CameraCaptureSession and config holds a HandlerHolder, as the camera constructor sets them; any
 * other contents make the casts throw ClassCastException. The no-argument constructor leaves both
 * slots empty, so callers can fill config with their own owner reference instead.
 */
package app.dispatch5;

import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.internal.j;

import java.util.List;

import compat.HandlerHolder;
import executor.CaptureExecutor;

public class CaptureSessionWrapper {
    public Object session;
    public Object config;

    public CaptureSessionWrapper(Intent intent, Cloneable cloneable) {
        this.session = intent;
        this.config = cloneable;
    }

    /**
     * Pairs the executor and callback in a j instance and passes it as the session callback with
     * the holder's handler. The capture sequence ID from captureBurst is returned.
     */
    public int captureBurst2(List<CaptureRequest> captureRequestList, CaptureExecutor executor, CameraCaptureSession.CaptureCallback captureCallback) throws CameraAccessException {
        j callbackWrapper = new j(executor, captureCallback);
        HandlerHolder handlerHolder = (HandlerHolder) this.config;
        return ((CameraCaptureSession) this.session).captureBurst(captureRequestList, callbackWrapper, handlerHolder.handler);
    }

    /**
     * Declares no checked exception. Any throwable, including CameraAccessException, is caught and
     * passed on unchanged through rethrow.
     */
    public int setRepeatingRequest2(CaptureRequest captureRequest, CaptureExecutor executor, CameraCaptureSession.CaptureCallback captureCallback) {
        try {
            j callbackWrapper = new j(executor, captureCallback);
            HandlerHolder handlerHolder = (HandlerHolder) this.config;
            return ((CameraCaptureSession) this.session).setRepeatingRequest(captureRequest, callbackWrapper, handlerHolder.handler);
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw keyword only lets the compiler see that
            // this path ends.
            throw rethrow(thrown);
        }
    }

    public int setRepeatingBurst2(List<CaptureRequest> captureRequestList, CaptureExecutor executor, CameraCaptureSession.CaptureCallback captureCallback) throws CameraAccessException {
        j callbackWrapper = new j(executor, captureCallback);
        HandlerHolder handlerHolder = (HandlerHolder) this.config;
        return ((CameraCaptureSession) this.session).setRepeatingBurst(captureRequestList, callbackWrapper, handlerHolder.handler);
    }

    public CaptureSessionWrapper()
    {

    }

    public CaptureSessionWrapper(CameraCaptureSession cameraCaptureSession, HandlerHolder handlerHolder) {
        // Calling getClass on a null session throws NullPointerException before any field is set.
        cameraCaptureSession.getClass();
        this.session = cameraCaptureSession;
        this.config = handlerHolder;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable object is thrown as is.
        throw (T) thrown;
    }
}
