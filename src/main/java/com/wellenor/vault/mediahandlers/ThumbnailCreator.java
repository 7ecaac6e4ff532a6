/*
 * Decodes image files into downscaled, optionally rotated bitmaps, builds video thumbnails from a
 * frame with the video drawable drawn over its centre, and writes results as JPEG files. Images go
 * makeThumbnail, then makeScaledImage, then saveThumbnail; videos go through makeVideoThumbnail,
 * which extracts a frame, overlays, scales and saves. Out-of-memory errors are caught around each
 * decode or copy and followed by Exceptions.clearThumbnails, and a failed attempt is repeated at
 * most once: images with RGB_565 decoding, videos with a fresh extraction. videoBitmap and blank
 * are process-wide placeholders that MediaItemAdapter also fills and reads.
 */
package com.wellenor.vault.mediahandlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.util.Log;

import com.wellenor.vault.helpers.FileHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vaultydev.Exceptions;
import com.wellenor.vaultypro.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class ThumbnailCreator {
    /**
     * Decoded lazily by whichever caller needs it first; volatile so a bitmap stored by one thread
     * is seen by others.
     */
    public static volatile Bitmap videoBitmap;
    public static Bitmap blank;
    private static final String tag = "Vaulty-ThumbnailCreator";

    /**
     * Entry point for a first attempt, which may retry once.
     */
    static Bitmap makeScaledImage(float newWidth, float newHeight, float newRotation, File file, boolean makeTHUMBNAIL_SIZE) {
        Bitmap retVal = makeScaledImage(newWidth, newHeight, newRotation, file, makeTHUMBNAIL_SIZE, true);
        return retVal;
    }

    /**
     * Two decode passes: the first reads only dimensions, the second decodes with a sample size
     * derived from them; with makeTHUMBNAIL_SIZE false the result is then scaled and rotated by a
     * matrix.
     */
    private static Bitmap makeScaledImage(float newWidth, float newHeight, float newRotation, File file, boolean makeTHUMBNAIL_SIZE, boolean canRetry) {
        LogMethods.logMethod(tag);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        boolean gotOptions = true;
        try {
            FileHelper.InputStreamHolder in = new FileHelper.InputStreamHolder(file);
            try {
                BitmapFactory.decodeStream(in.in, null, options);
            } finally {
                in.close();
            }
        } catch (OutOfMemoryError e) {
            Exceptions.clearThumbnails();
            gotOptions = false;
        } catch (IOException e) {
            //
        }

        Bitmap bImage = null;
        if (gotOptions) {
            float scale = 1f;

            if (!makeTHUMBNAIL_SIZE) {
                float scaleWidth = newWidth / options.outWidth;
                float scaleHeight = newHeight / options.outHeight;
                // The larger ratio makes the image cover the whole target box rather than fit
                // inside it; e.g. 4000x3000 into 800x800 gives 0.2 and 0.267, so 0.267 is used and
                // the decode below samples by (int)(1/0.267) = 3.
                if (scaleWidth > scaleHeight)
                    scale = scaleWidth;
                else
                    scale = scaleHeight;
            } else {
                // newWidth and newHeight given in this method are for the canvas,
                // not the image. Larger images are scaled down to fit that
                // resolution; smaller images are not upscaled.
                float imageRes = ((float) options.outWidth) * ((float) options.outHeight);
                float maxRes = newWidth * newHeight;

                // upper limit for the decoded resolution
                final float maxAllowedRes = 960 * 960;
                // Caps at 921,600 pixels: a 4000x3000 image (12,000,000 pixels) on a 1280x1280
                // canvas gets scale sqrt(921,600 / 12,000,000) ≈ 0.277, which is at most 0.5, so
                // inSampleSize becomes (int)(3.61) = 3; a scale of 0.6 would decode at full size.
                if (maxRes > maxAllowedRes) maxRes = maxAllowedRes;

                if (imageRes > maxRes) {
                    scale = FloatMath.sqrt(maxRes / imageRes);
                }
            }

            // only sample down images larger than two times the canvas size
            if (scale <= 0.5f) options.inSampleSize = (int) (1 / scale);

            // On the retry, RGB_565 uses half the memory per pixel of the default ARGB_8888 and
            // drops transparency.
            if (!canRetry) options.inPreferredConfig = Bitmap.Config.RGB_565;

            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[16 * 1024];

            try {
                FileHelper.InputStreamHolder in = new FileHelper.InputStreamHolder(file);
                try {
                    bImage = BitmapFactory.decodeStream(in.in, null, options);
                } finally {
                    in.close();
                }
            } catch (OutOfMemoryError e) {
                bImage = null;
                Exceptions.clearThumbnails();
            } catch (IOException e) {
                //
            }
        }

        // scaling any remaining pixels; or
        // rotating; or
        // both
        if (bImage != null && !makeTHUMBNAIL_SIZE) {
            // Sampling shrinks only by whole factors, so the same cover ratio is recomputed on the
            // decoded size.
            try {
                float scale = 1f;

                float scaleWidth = newWidth / bImage.getWidth();

                float scaleHeight = newHeight / bImage.getHeight();
                if (scaleWidth > scaleHeight)
                    scale = scaleWidth;
                else
                    scale = scaleHeight;

                // Images are never enlarged: a ratio of 1 or more applies only rotation, and with
                // neither the decoded bitmap is returned as is.
                if (scale < 1 || newRotation != 0) {
                    Matrix matrix = new Matrix();
                    if (scale < 1) {
                        matrix.setScale(scale, scale);
                    }
                    matrix.postRotate(newRotation);

                    // If this copy runs out of memory the assignment never happens, so bImage
                    // keeps the unrotated, unscaled decode.
                    bImage = Bitmap.createBitmap(bImage, 0, 0,
                            bImage.getWidth(), bImage.getHeight(), matrix, true);
                }
            } catch (OutOfMemoryError e) {
                Exceptions.clearThumbnails();
            }
        }

        // Also reached when the bounds pass ran out of memory, since bImage then stays null; the
        // second call passes false, so there is at most one retry.
        if (bImage == null && canRetry)
            bImage = makeScaledImage(newWidth, newHeight, newRotation, file, makeTHUMBNAIL_SIZE, false);

        return bImage;
    }

    /**
     * Always scales in cover mode rather than thumbnail mode, and returns the bitmap even when
     * saving it fails.
     */
    public static Bitmap makeThumbnail(File file, int angle, float maxImageWidth, float maxImageHeight,
                                       String thumbnailPath, boolean randomThumbnailName) {
        File thumbnail = new File(thumbnailPath);
        Bitmap retval = null;
        float rotation = angle;

        try {

            retval = makeScaledImage(maxImageWidth, maxImageHeight, rotation, file, false);
            saveThumbnail(retval, randomThumbnailName, thumbnail);

        } catch (Exception e) {
            //
        } catch (OutOfMemoryError e) {
            retval = null;
            Exceptions.clearThumbnails();
        }

        return retval;
    }

    public final static Bitmap makeVideoThumbnail(Context context, float maxThumbnailWidth,
                                                  float maxThumbnailHeight, File file, String thumbnailPath, boolean randomThumbnailName) {
        return makeVideoThumbnail(context, maxThumbnailWidth, maxThumbnailHeight, file, thumbnailPath, randomThumbnailName, true);

    }

    public final static Bitmap makeVideoThumbnail(Context context, float newWidth,
                                                  float newHeight, File file, final String thumbnailPath, boolean randomThumbnailName, boolean canRetry) {

        final File thumbnail = new File(thumbnailPath);
        Bitmap bImage = null;

        try {
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;

            // ThumbnailUtils is reached through reflection, so any lookup or invocation failure is
            // swallowed and leaves bImage null, which makes this method return null without a
            // retry.
            Object thumbUtil = Class.forName("android.media.ThumbnailUtils")
                    .newInstance();

            Method m = thumbUtil.getClass().getMethod(
                    "createVideoThumbnail", paramTypes);

            Object[] argList = new Object[2];
            argList[0] = file.getAbsolutePath();
            argList[1] = MediaStore.Video.Thumbnails.MINI_KIND;

            bImage = (Bitmap) m.invoke(thumbUtil, argList);
        } catch (Exception e) {
            //
        }

        // The overlay needs either a Context to decode the video drawable or an already cached
        // copy; with neither, the frame is discarded and null returned.
        if (bImage != null && (context != null || videoBitmap != null)) {
            if (context != null && videoBitmap == null)
                videoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.video);

            Canvas c = null;
            try {
                // Canvas throws for an immutable bitmap; that case nulls bImage below and leads to
                // the retry.
                c = new Canvas(bImage);
            } catch (Exception e) {
                //
            }
            if (c != null) {

                float widthFactor = (float) c.getWidth() / (float) videoBitmap.getWidth();
                float heightFactor = (float) c.getHeight() / (float) videoBitmap.getHeight();
                // The smaller ratio fits the overlay inside the frame: a 512x384 frame and a
                // 128x128 drawable give factors 4 and 3, so the overlay is drawn 384x384 at offset
                // (64, 0).
                float factor = heightFactor > widthFactor ? widthFactor : heightFactor;

                int newVWidth = (int) ((float) videoBitmap.getWidth() * factor);
                int newVHeight = (int) ((float) videoBitmap.getHeight() * factor);

                // Shifting right by one halves the spare space, centring the overlay on each axis.
                int vXOffset = (c.getWidth() - newVWidth) >> 1;
                int vYOffset = (c.getHeight() - newVHeight) >> 1;

                Rect dst = new Rect(vXOffset, vYOffset, vXOffset + newVWidth, vYOffset + newVHeight);
                Rect src = new Rect(0, 0, videoBitmap.getWidth(), videoBitmap.getHeight());
                c.drawBitmap(videoBitmap, src, dst, null);

                float scale = 1;

                float scaleWidth = newWidth / bImage.getWidth();

                float scaleHeight = newHeight / bImage.getHeight();
                // Unlike makeScaledImage, this scale is applied even above 1, so a frame smaller
                // than the target is enlarged to cover it.
                if (scaleWidth > scaleHeight)
                    scale = scaleWidth;
                else
                    scale = scaleHeight;


                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);

                // The trailing multiplication by 0 makes both cuts 0, so the whole frame is kept.
                int xCut = (int) ((((float) bImage.getWidth()) - newWidth) * 0.5f * scale) * 0;
                int yCut = (int) ((((float) bImage.getHeight()) - newHeight) * 0.5f * scale) * 0;

                try {
                    bImage = Bitmap.createBitmap(bImage, xCut, yCut, bImage.getWidth() - xCut * 2, bImage.getHeight() - yCut * 2,
                            matrix, true);
                } catch (OutOfMemoryError e) {
                    Exceptions.clearThumbnails();
                    bImage = null;
                }
            } else
                bImage = null;

            // A failed overlay or scale is retried once with a freshly extracted frame; a success
            // is saved before returning.
            if (bImage == null) {
                if (canRetry)
                    bImage = makeVideoThumbnail(context, newWidth, newHeight, file, thumbnailPath, randomThumbnailName, false);
            } else {
                saveThumbnail(bImage, randomThumbnailName, thumbnail);
            }
        } else {
            bImage = null;
        }

        return bImage;
    }

    /**
     * Returns true only when compress reports success; any exception is logged and gives false.
     */
    static boolean saveThumbnail(Bitmap bImage, boolean randomThumbnailName, File thumbnail) {
        LogMethods.logMethod(tag);
        // Creates missing parent directories so the output stream can be opened.
        thumbnail.getParentFile().mkdirs();
        boolean bSuccess = false;
        try {

            // Deleting before the null check means a null bitmap leaves no old thumbnail behind
            // and returns false.
            thumbnail.delete();
            if (bImage == null)
                return false;

            FileHelper.OutputStreamHolder fos2 = new FileHelper.OutputStreamHolder(new File(thumbnail.getPath()), randomThumbnailName, null);
            // Writes JPEG at quality 80 through the holder's buffered stream.
            bSuccess = bImage.compress(Bitmap.CompressFormat.JPEG, 80,
                    fos2.getBufferedOutputStream());
            fos2.close();
        } catch (Exception e) {
            Log.e("img", "saveThumbnail error", e);
        }
        return bSuccess;
    }
}
