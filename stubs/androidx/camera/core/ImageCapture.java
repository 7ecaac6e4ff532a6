package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's ImageCapture (androidx.camera:camera-core, not served here). There is no
 * camera behind it: takePicture writes a plain JPEG frame of the configured size to the requested
 * file and reports it saved, or reports the write failure, on the given executor.
 */
public final class ImageCapture extends UseCase {

    private final int width;
    private final int height;
    private boolean bound;

    ImageCapture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Set by the camera provider when it binds or unbinds this use case.
     */
    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        if (!bound) {
            executor.execute(() -> callback.onError(new ImageCaptureException(
                    ImageCaptureException.ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)));
            return;
        }
        File file = options.getFile();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException(
                    ImageCaptureException.ERROR_FILE_IO, "Failed to write the image file", e)));
            return;
        } finally {
            frame.recycle();
        }
        OutputFileResults results = new OutputFileResults(Uri.fromFile(file));
        executor.execute(() -> callback.onImageSaved(results));
    }

    public static final class Builder {
        private int width = 640;
        private int height = 480;

        public Builder setTargetResolution(android.util.Size size) {
            width = size.getWidth();
            height = size.getHeight();
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(width, height);
        }
    }

    public static final class OutputFileOptions {
        private final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
