/*
 * Plays an animated GIF inside an image view by decoding on one background thread and stepping
 * through frames on another. playGif starts a worker thread, which starts the decoding thread and
 * then the render loop without waiting, so frames are shown while more are still being decoded.
 * The render thread stores each frame in mTmpBitmap and posts mUpdateResults to the handler, which
 * sets the bitmap on the UI thread. Clearing mIsPlayingGif, through stopGif or detaching the view,
 * ends the loop after its current pass. FlushedInputStream wraps the source so that a skip goes on
 * past short skips.
 */
package com.brivinor.gifplayer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.brivinor.gifplayer.decoder.GifDecoder;
import com.brivinor.gifplayer.model.Gif;
import com.brivinor.storage.FileHelper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * <p/>
 * Custom ImageView that shows Animated GIFs.
 * <p/>
 * Call <b>playGif</b> with a <b>Gif</b> to decode and play it.
 */
public class GifDecoderView extends AppCompatImageView {

    private static final String TAG = GifDecoderView.class.getSimpleName();
    /**
     * Bound to the Looper of the thread that constructs the view, so mUpdateResults runs on that
     * thread; construct the view on the UI thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Makes onFinishInflate run afterSetContentView_ only once, even when build calls it and the
     * framework later calls it again.
     */
    private boolean mAlreadyInflated_ = false;
    private Context context_;

    /**
     * Determines whether it's playing the GIF animation or not.
     */
    private volatile boolean mIsPlayingGif = false;

    /**
     * stopGif replaces this; a render loop that is already running keeps the instance it captured.
     */
    private GifDecoder mGifDecoder = new GifDecoder();

    /**
     * Written by the render thread and read by mUpdateResults on the UI thread; if several frames
     * are posted before one runs, only the latest is shown.
     */
    private Bitmap mTmpBitmap;

    /**
     * Stays 0 until the first onDraw records the canvas limit, then becomes -1 once mUpdateResults
     * has checked a frame against it.
     */
    private int maxSize = 0;

    public GifDecoderView(Context context) {
        super(context);
        init_();
    }

    /**
     * For views created in code: no inflater runs, so onFinishInflate is called here.
     */
    public static GifDecoderView build(Context context) {
        GifDecoderView instance = new GifDecoderView(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        this.context_ = getContext();
        if (this.context_ instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity)this.context_;
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Records the canvas bitmap limit on the first draw only, for the one-time size check in
        // mUpdateResults.
        if(this.maxSize == 0) {
            this.maxSize = canvas.getMaximumBitmapHeight();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //Stop the gif when the view has been detached
        mIsPlayingGif = false;
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            afterSetContentView_();

        }
        super.onFinishInflate();
    }

    /**
     * Returns at once; the started thread sets off decoding on its own thread and then the render
     * loop.
     */
    public void playGif(final Gif gif) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                startDecoding(gif);
                playGif();
            }
        }).start();
    }

    /**
     * Reads from gif.url over the network when gif.file is null, otherwise from the file.
     * Exceptions are only printed, and whichever stream was opened is closed quietly in finally.
     */
    void startDecoding(final Gif gif) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                FileHelper.InputStreamHolder inputStreamHolder = null;
                try {
                    if(gif.file == null) {
                        in = new URL(gif.url).openConnection().getInputStream();
                    } else {
                        inputStreamHolder = FileHelper.InputStreamHolder.getInputStreamHolder(gif.file);
                        in = inputStreamHolder.in;
                    }
                    in = new FlushedInputStream(in);
                    mGifDecoder.read(in);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(inputStreamHolder);
                }
            }
        }, "Gif Decoder").start();
    }

    /**
     * Starts the animation
     */
    private void playGif() {

        mIsPlayingGif = true;
        final GifDecoder decoder = mGifDecoder;

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Becomes true once decoding has finished; after that the frame count is no longer
                // re-read after each frame.
                boolean justDecoded = false;
                do {
                    if (!justDecoded) {
                        justDecoded = decoder.isFinishedDecoding();
                    }
                    int n = decoder.getFrameCount();
                    for (int i = 0; i < n; i++) {
                        // Kept when frame i is not available yet.
                        int delay = 100;
                        try {
                            mTmpBitmap = decoder.getFrame(i);
                            delay = decoder.getDelay(i);
                            mHandler.post(mUpdateResults);
                        } catch (final ArrayIndexOutOfBoundsException e) {
                            // frame not available yet, keep the default delay
                        }

                        // Delays under 16 ms become 83 ms; for example, a frame declaring 0 ms is
                        // shown for 83 ms.
                        if (delay < 16) {
                            delay = 83;
                        }

                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (!justDecoded) {
                            justDecoded = decoder.isFinishedDecoding();
                            n = decoder.getFrameCount();
                            // While decoding runs, this holds the next index at most at the last
                            // decoded frame. With n = 6 and i = 5, i becomes 4 and frame 5 is
                            // shown again; if n has grown to 8, i stays 5 and frame 6 follows.
                            i = Math.min(i, n - 2);

                        }
                    }
                } while(mIsPlayingGif);

            }
        }, "Gif Renderer").start();
    }

    /**
     * Stops the animation
     */
    public void stopGif() {
        // The render loop sees this only after it finishes its current pass through the frames.
        mIsPlayingGif = false;
        mGifDecoder = new GifDecoder();
    }

    /**
     * Updates the image frame.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if(mTmpBitmap != null && !mTmpBitmap.isRecycled()) {
                // Runs once. If the first frame is taller or wider than the canvas limit, layer
                // type 1 (software) is set; maxSize then becomes -1, so later frames skip the
                // check.
                if(maxSize > 0) {
                    if (mTmpBitmap.getHeight() > maxSize || mTmpBitmap.getWidth() > maxSize) {
                        GifDecoderView.this.setLayerType(1, null);
                    }
                    maxSize = -1;
                }
                setImageBitmap(mTmpBitmap);
            }
        }
    };

    private void afterSetContentView_() {

    }

    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    if(read() < 0) break;
                    else bytesSkipped = 1;
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

}
