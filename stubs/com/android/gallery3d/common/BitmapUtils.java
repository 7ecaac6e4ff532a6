package com.android.gallery3d.common;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Stand-in for the AOSP Gallery3D BitmapUtils (not served as a library): the helpers that
 * ImageManager calls, done with the framework's MediaMetadataRetriever, Bitmap and Canvas.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * A frame of the video at filePath (the one the retriever picks as representative), or null
     * when it cannot be read.
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Scales bitmap down so that its shorter side is size (never up), then crops the centre square
     * of size by size. With recycle set, the source is recycled once a new bitmap was made.
     */
    public static Bitmap resizeDownAndCropCenter(Bitmap bitmap, int size, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int minSide = Math.min(width, height);
        if (width == height && minSide <= size) {
            return bitmap;
        }
        size = Math.min(size, minSide);
        float scale = Math.max((float) size / width, (float) size / height);
        Bitmap target = Bitmap.createBitmap(size, size, bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        int scaledWidth = Math.round(scale * width);
        int scaledHeight = Math.round(scale * height);
        android.graphics.Canvas canvas = new android.graphics.Canvas(target);
        canvas.translate((size - scaledWidth) / 2f, (size - scaledHeight) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG | android.graphics.Paint.DITHER_FLAG));
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Scales bitmap down so that its longer side is at most maxLength, keeping the aspect ratio. A
     * bitmap already small enough is returned as it is; with recycle set, the source is recycled
     * once a scaled copy was made.
     */
    public static Bitmap resizeDownBySideLength(Bitmap bitmap, int maxLength, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min((float) maxLength / width, (float) maxLength / height);
        if (scale >= 1.0f) {
            return bitmap;
        }
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        Bitmap target = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        if (recycle && target != bitmap) {
            bitmap.recycle();
        }
        return target;
    }
}
