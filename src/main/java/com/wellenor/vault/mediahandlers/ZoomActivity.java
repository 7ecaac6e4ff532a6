/*
 * Full-screen viewer that shows one media item at a time from the gallery adapter, with zooming,
 * stepping that skips video items, a timed slideshow, rotation and share, delete and hide or
 * unhide actions. Navigation sets the shared static currentImage, which queues the item for a
 * single background ThumbnailLoader. The loader publishes the thumbnail and then a decoded full
 * image back to the UI thread, and the image is shown only if that item is still current. Most
 * state is static, so the loader, the handlers and the activity's views all reach the same
 * objects. setupSelf rebuilds the overlay and view tree on create and on every configuration
 * change.
 */
package com.wellenor.vault.mediahandlers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButton;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vault.zoom.ImageZoomView;
import com.wellenor.vaultydev.Config;
import com.wellenor.vaultydev.LoginActivity;
import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultypro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ZoomActivity extends BetterDefaultActivity {
    private static final String tag = "Vaulty-ZoomView";
    /**
     * Static so the loader and the static navigation methods can reach it; onCreate nulls it so
     * each new activity builds a view for its own context.
     */
    private static ImageZoomView mZoomView;
    /**
     * Icons for the hide/unhide button, decoded once in setupSelf and kept for later activities.
     */
    private static Bitmap gallery_edit_menu_hide;
    private static Bitmap gallery_edit_menu_unhide;
    public static ZoomActivity activity = null;
    /**
     * Read by the loader thread to size the decoded image; the loader does nothing while it is
     * null.
     */
    volatile static Display display = null;
    public static Handler controlOverlayFadeHandler = null;
    /**
     * Copied from GalleryFragment in onCreate; loadImage and loadThumbnail index into it and wrap
     * positions around its count.
     */
    private static MediaItemAdapter mediaItemAdapter = null;

    public static final CurrentImage currentImage = new CurrentImage();
    public static boolean slideShow = false;
    public static long lastTouch;
    /**
     * Only one loader exists, and an AsyncTask can run only once, so CurrentImage starts it only
     * while it is still PENDING.
     */
    private final static ThumbnailLoader tnl = new ThumbnailLoader();
    /**
     * Items waiting for the loader, filled on the UI thread by CurrentImage.setItem and drained on
     * the loader thread.
     */
    private final static ConcurrentLinkedQueue<MediaItem> q = new ConcurrentLinkedQueue<MediaItem>();
    public static RelativeLayout controlOverlay;
    volatile static PowerManager.WakeLock wakeLock;

    /**
     * Holds the item being viewed and the bitmap handed from the loader thread to the UI thread;
     * both sides lock on this object when swapping the bitmap.
     */
    public static class CurrentImage {
        private volatile MediaItem item = null;
        volatile Bitmap image = null;

        public MediaItem getItem() {
            LogMethods.logMethod(tag);
            return item;
        }

        public void setItem(MediaItem item) {
            setItem(item, true);
        }

        /**
         * With process false only the field changes; otherwise the item is queued and the loader
         * is started on first use.
         */
        public void setItem(MediaItem item, boolean process) {
            LogMethods.logMethod(tag);
            this.item = item;
            if (process) {
                if (item != null) {
                    q.add(item);
                }
                // The queue check also covers a null item: nothing is added, so the loader is only
                // started if earlier items are still waiting.
                if (q.size() > 0 && tnl.getStatus().equals(AsyncTask.Status.PENDING)) {
                    tnl.execute(null, null);
                }
            }
        }

    }

    private FrameLayout frame;
    ZoomButton zoomInController;
    ZoomButton zoomOutController;
    static TextView pathLabel;
    TextView positionLabel;

    /**
     * Moves to the next non-video item in the given direction, wrapping at both ends, shows it,
     * and returns true only when a different item was chosen. Direction 0 first steps back one and
     * then searches forward, so the first candidate is the current position itself: with an image
     * at index 3 of 10, position goes to 2, the loop moves it to 3, the current item is reloaded
     * and the result is false.
     */
    public static boolean loadImage(int direction) {
        LogMethods.logMethod(tag);
        boolean result = false;
        if (currentImage.getItem() != null) {
            int position = mediaItemAdapter.getObjects().indexOf(currentImage.getItem());
            int imagesCount = mediaItemAdapter.getCount();

            if (direction == 0) {
                position = (position - 1 + imagesCount) % imagesCount;
                direction = 1;
            }

            MediaItem testimage = currentImage.getItem();
            // The search stops at the marker, so a list with only videos ends the loop instead of
            // circling forever.
            int marker = position;

            // move up or down in direction looking for next non-video item
            // until we loop back to the marker
            do {
                position += direction;
                if (position < 0) {
                    // roll to end
                    position = imagesCount - 1;
                } else if (position >= imagesCount) {
                    // roll to beginning
                    position = 0;
                }
                // If the lookup throws, testimage keeps the previous candidate and the loop goes
                // on from the wrapped position.
                try {
                    testimage = mediaItemAdapter.getItem(position);
                } catch (IndexOutOfBoundsException e) {
                    // if we are looking for the next item one off from last
                    // then it will throw an IndexOutofBoundsException, position should already be 0
                }
            } while (testimage.getMime().startsWith("video") && marker != position);

            if (testimage != currentImage.getItem())
                result = true;

            // Setting the item queues it for the loader, which later replaces whatever placeholder
            // is shown below.
            currentImage.setItem(testimage);
            if (currentImage.getItem().getThumbnailBitmap() != null) {
                mZoomView.setImageBitmap(currentImage.getItem().getThumbnailBitmap());
            } else {
                // With no thumbnail yet, a 1x1 bitmap clears the previous picture until the loader
                // publishes.
                mZoomView.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
            }
            mZoomView.resetZoom();
            // TODO use a string format
            ((TextView) controlOverlay.findViewById(R.id.path)).setText(controlOverlay.getContext().getString(R.string.loading));
            ((TextView) controlOverlay.findViewById(R.id.position)).setText((position + 1) + "/"
                    + imagesCount);
            // Put at the front of the worker queue so work for the newly shown item comes before
            // older requests.
            Message message = Message.obtain(null, 5, currentImage.getItem());
            ListWorker.getWorkerHandler().sendMessageAtFrontOfQueue(message);

            // pre-load the next one in the same direction
            loadThumbnail(direction, position);
        }
        return result;
    }

    /**
     * Starting one step past position in the given direction, finds the first non-video item and
     * asks it to load its thumbnail, so the next image is ready ahead of time. Direction 0 does
     * nothing; unlike loadImage there is no marker, so the search only stops at a non-video item.
     */
    public static void loadThumbnail(int direction, int position) {
        int imagesCount = mediaItemAdapter.getCount();

        if (direction != 0) {
            MediaItem testimage = currentImage.getItem();
            do {
                position += direction;
                if (position < 0) {
                    // roll to end
                    position = imagesCount - 1;
                } else if (position >= imagesCount) {
                    // roll to beginning
                    position = 0;
                }
                try {
                    testimage = mediaItemAdapter.getItem(position);
                } catch (IndexOutOfBoundsException e) {
                    // if we are looking for the next item one off from
                    // last then it will throw an
                    // IndexOutofBoundsException, position should already
                    // be 0
                }
            } while (testimage.getMime().startsWith("video"));

            testimage.loadThumbnail(true);
        }
    }

    /**
     * Runs for the life of the process: it polls the shared queue, skips items that are no longer
     * current, and publishes each current item twice, first with its thumbnail and then with the
     * full decoded bitmap.
     */
    private static class ThumbnailLoader extends AsyncTask<Stack<MediaItem>, MediaItem, MediaItem> {
        @Override
        protected MediaItem doInBackground(final Stack<MediaItem>... params) {
            LogMethods.logMethod(tag);
            MediaItem item;
            // The loop has no break or return, so the task never completes and its status never
            // goes back to PENDING.
            while (true) {
                item = q.poll();
                if (item != null && display != null) {
                    // An item that was replaced before its turn came is dropped without decoding,
                    // so fast paging only decodes the image the user stops on.
                    if (currentImage.getItem() == item) {
                        final int width = display.getWidth();
                        final int height = display.getHeight();
                        // The thumbnail is shown first so something appears while the slower full
                        // decode runs.
                        if (item.getThumbnailBitmap() != null) {
                            currentImage.image = item.getThumbnailBitmap();
                            publishProgress(item);
                        }

                        // Decodes at 1.5 times the display size to leave room for zooming; on a
                        // 480x800 display the target is 720x1200.
                        final Bitmap full = ThumbnailCreator.makeScaledImage(width * 1.5f, height * 1.5f,
                                item.getOrientation(), new File(item.getFilePath()), true);
                        // Locked so the UI thread does not read or clear the bitmap halfway
                        // through onProgressUpdate.
                        synchronized (currentImage) {
                            currentImage.image = full;
                        }
                        publishProgress(item);
                    }
                } else {
                    // Sleeps 50 ms when the queue is empty or no display is known yet, instead of
                    // spinning.
                    try {
                        Thread.sleep(50);
                    } catch (final Exception e) {
                    }
                }
            }
        }

        /*
         * This method can be invoked from publishProgress(Progress...) at any
         * time during doInBackground() execution and is used to notify the
         * calling thread of progress in the background computation. This method
         * is invoked on the UI thread.
         */
        @Override
        protected void onProgressUpdate(final MediaItem... items) {
            LogMethods.logMethod(tag);
            for (final MediaItem item : items) {

                synchronized (currentImage) {
                // Updates are ignored for items that are no longer current, so a late decode
                // cannot replace the picture the user has moved to.
                if (currentImage.getItem() == item) {
                    if (mZoomView != null && pathLabel != null && currentImage.image != null) {
                        // The identity check tells the two publishes apart: the thumbnail publish
                        // holds the item's own thumbnail, and anything else is the full decode.
                        if (currentImage.image != currentImage.item.getThumbnailBitmap()) {
                            mZoomView.setImageBitmap(currentImage.image, currentImage.item.getOrientation());
                            // The real name replaces the "loading" label only once the full image
                            // is on screen; ".txt" is removed from it for display.
                            pathLabel.setText(currentImage.getItem().getName().replace(
                                    ".txt", ""));
                            // In slideshow mode the next advance is timed from when the full image
                            // appears, and removing pending messages first keeps a single advance
                            // queued.
                            if (slideShow) {
                                uiHandler.removeMessages(20);
                                uiHandler.sendMessageDelayed(Message
                                        .obtain(null, 20),
                                        3000L);
                            }
                        } else {
                            mZoomView.setImageBitmap(currentImage.image);
                            pathLabel.setText(pathLabel.getContext().getString(R.string.loading));
                        }
                        // Cleared after display so the same bitmap is not shown again by a later
                        // update.
                        currentImage.image = null;
                    }
                }
                }

                // Sent for every published item, current or not, at the front of the imageMaker
                // queue.
                final Message message = Message.obtain();
                message.obj = item;
                message.what = 7;
                ListWorker.imageMaker.sendMessageAtFrontOfQueue(message);
            }
        }
    }

    /**
     * Runs on the UI thread and handles codes sent to uiHandler: 5 shows a bitmap for the current
     * item, 20 advances the slideshow, 13, 18 and 19 drive a progress dialog and a storage-full
     * toast.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            LogMethods.logMethod(tag);
            if (Config.LOG_METHODS)
            {
                Log.v("Vaulty-GalleryView", "public void handleMessage(Message msg) {LogMethods.logMethod(tag);");
                Log.v("Vaulty-GalleryView", "msg what = " + msg.what + ", arg1 = " + msg.arg1 + ", arg2 = "
                        + msg.arg2);
            }

            switch (msg.what) {
                case 5:
                    // arg1 must match the current item's id, so a bitmap meant for an earlier item
                    // is ignored.
                    if (msg.arg1 == currentImage.getItem().id
                            && mZoomView != null
                            && pathLabel != null) {
                        final Bitmap mBitmap = (Bitmap) msg.obj;
                        if (mBitmap != null)
                            mZoomView.setImageBitmap(mBitmap);

                        // Re-arms the three-second advance, keeping only one pending message 20.
                        if (slideShow) {
                            removeMessages(20);
                            sendMessageDelayed(
                                    Message.obtain(null, 20),
                                    3000L);
                        }
                    }
                    break;
                case 20:
                    // Checked again because the slideshow may have stopped after the message was
                    // queued.
                    if (slideShow)
                        loadImage(1);
                    break;
                case 13:
                    // The dialog arrives in obj with progress in arg1 and the maximum in arg2; any
                    // failure while showing it is swallowed.
                    try {
                        // TODO crash fix for context.getresources..., switch to tag and log
                        ((ProgressDialog) msg.obj).show();
                        ((ProgressDialog) msg.obj).setMax(msg.arg2);
                        ((ProgressDialog) msg.obj).setProgress(msg.arg1);
                    } catch (final Exception e) {
                        // nothing really
                    }
                    break;
                case 19:
                    Toast.makeText(ZoomActivity.this, R.string.sd_full_message, Toast.LENGTH_LONG).show();
                    break;
                case 18:
                    ((ProgressDialog) msg.obj).setTitle("Please wait");
                    ((ProgressDialog) msg.obj).setMessage("Refreshing gallery");
                    ((ProgressDialog) msg.obj).setIndeterminate(true);
                    break;
            }
        }
    };

    protected static Handler uiHandler;

    /**
     * Fades the control overlay in when b is true and out when false; the visibility is set at the
     * end of the animation so the overlay stays on screen while it fades.
     */
    private void fadeOverlay(final boolean b) {
        LogMethods.logMethod(tag);
        final int visibility;
        Animation fade;
        if (b) {
            fade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            visibility = View.VISIBLE;
        } else {
            fade = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            visibility = View.GONE;
        }
        // XXX anonymous inner class
        fade.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                LogMethods.logMethod(tag);
                controlOverlay.setVisibility(visibility);
            }

            public void onAnimationRepeat(final Animation animation) {
                LogMethods.logMethod(tag);
            }

            public void onAnimationStart(final Animation animation) {
                LogMethods.logMethod(tag);
            }
        });
        controlOverlay.startAnimation(fade);
    }

    @Override
    public void finish() {
        // Drops the view tree and the pending bitmap, since the static fields would otherwise keep
        // them after the activity closes.
        if (frame != null) {
            frame.removeAllViews();
            frame = null;
        }
        currentImage.image = null;
        super.finish();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        LogMethods.logMethod(tag);
        // setupSelf inflates a new path label, so the current text is saved first and restored
        // afterwards, keeping the file name instead of the layout's default.
        final CharSequence pathLabelText = pathLabel.getText();
        super.onConfigurationChanged(newConfig);

        // Zoom is reset because the zoom view is reused at a new display size.
        mZoomView.resetZoom();
        setupSelf();

        pathLabel.setText(pathLabelText);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogMethods.logMethod(tag);
        super.onCreate(savedInstanceState);

        // The static handle and adapter must be set before setupSelf, which reads the adapter for
        // the position label.
        activity = this;
        Settings.applyScreenFullness(this);

        mediaItemAdapter = GalleryFragment.mediaItemAdapter;

        // Created here so it is bound to the UI thread; the loader's onProgressUpdate posts
        // slideshow advances to it.
        uiHandler = new UIHandler();

        // A slideshow never carries over from an earlier instance of the activity.
        slideShow = false;
        display = getWindowManager().getDefaultDisplay();

        // On any message it fades the overlay out if it is visible and the last touch is more than
        // 5 seconds old; a message sooner than that leaves it visible.
        controlOverlayFadeHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                LogMethods.logMethod(tag);
                if (controlOverlay.getVisibility() == View.VISIBLE &&
                        lastTouch < System.currentTimeMillis() - 5000L) {
                    final Animation fade = AnimationUtils.loadAnimation(ZoomActivity.this, R.anim.fade_out);
                    // TODO review
                    fade.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(final Animation animation) {
                            LogMethods.logMethod(tag);
                            controlOverlay.setVisibility(View.GONE);
                        }

                        public void onAnimationRepeat(final Animation animation) {
                            LogMethods.logMethod(tag);
                        }

                        public void onAnimationStart(final Animation animation) {
                            LogMethods.logMethod(tag);

                        }
                    });
                    controlOverlay.startAnimation(fade);
                }
            }
        };

        // The static zoom view may still belong to a previous activity, so it is cleared to make
        // setupSelf build one for this context.
        mZoomView = null;
        setupSelf();

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean keyHandled;
        final View rotationMenu;
        // Back closes the rotation menu when it is open instead of leaving the viewer.
        if ((rotationMenu = findViewById(R.id.rotation_menu)) != null &&
                rotationMenu.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
            // pressed back key while rotate menu was showing
            viewerButtonRotate(null);
            keyHandled = true;
        } else {
            // allow super to handle keys
            keyHandled = super.onKeyDown(keyCode, event);
        }
        return keyHandled;
    }

    /** Called when a key was released */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        LogMethods.logMethod(tag);
        boolean keyProcessed;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Menu button was released, fade in or out the control overlay
                fadeOverlay(controlOverlay.getVisibility() != View.VISIBLE);
                keyProcessed = true;
                break;
            default:
                // Let the event be handled in default way.
                keyProcessed = super.onKeyUp(keyCode, event);
        }

        return keyProcessed;
    }

    @Override
    protected void onPause() {
        LogMethods.logMethod(tag);
        super.onPause();
        // Timeout bookkeeping pairs with the check in onResume that can send the user back to the
        // login screen.
        Settings.setTimeout();
        // The wake lock and slideshow stop whenever the viewer leaves the foreground.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        slideShow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.applyScreenFullness(this);
        // On return after the timeout, the login screen opens and this viewer closes.
        if (isResuming() && Settings.getTimeout(getApplicationContext())) {
            // show login activity
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void rotateImage(final int rotation) {
        LogMethods.logMethod(tag);
        // Operating mode 0 only shows a toast; otherwise the view rotates at once and message 16
        // asks the worker to rotate the stored item, with the angle in arg2 and the item in obj.
        if (Config.OPERATING_MODE == 0) {
            Toast.makeText(this, getString(R.string.image_rotation_is_pro), Toast.LENGTH_LONG).show();
        } else {
            mZoomView.rotate(rotation);
            ListWorker.getWorkerHandler().sendMessageAtFrontOfQueue(
                    Message.obtain(null, 16,
                            0,
                            rotation,
                            currentImage.getItem()));
        }
    }

    /**
     * Builds or rebuilds the view tree: reuses or creates the zoom view, inflates a new control
     * overlay, syncs the zoom buttons, labels and hide/unhide button, wires the click listeners
     * and sets the frame as content. The current item must be non-null, since its vaulted flag is
     * read.
     */
    private void setupSelf() {
        LogMethods.logMethod(tag);
        // The overlay's visibility is carried across a rebuild; the first build shows it.
        final int controlOverlayVisibility = controlOverlay != null ? controlOverlay.getVisibility() : View.VISIBLE;
        // TODO add check before trying to long press

        if (Build.VERSION.SDK_INT < 5) {
            Toast.makeText(this, getString(R.string.long_press_to_zoom), Toast.LENGTH_SHORT).show();
        }

        if (mZoomView == null) {
            // updated() keeps the zoom buttons in line with the zoom limits: at the maximum only
            // zoom out is enabled, at the minimum only zoom in.
            mZoomView = new ImageZoomView(this, null) {
                @Override
                public void updated() {
                    LogMethods.logMethod(tag);
                    if (mZoomView != null) {
                        if (mZoomView.isZoomMax()) {
                            zoomInController.setEnabled(false);
                            zoomOutController.setEnabled(true);
                        } else if (mZoomView.isZoomMin()) {
                            zoomOutController.setEnabled(false);
                            zoomInController.setEnabled(true);
                        } else {
                            zoomInController.setEnabled(true);
                            zoomOutController.setEnabled(true);
                        }
                    }
                }
            };
            if (currentImage != null) {
                if (currentImage.item != null) {
                    final Bitmap thumb = currentImage.item.getThumbnailBitmap();
                    if (thumb != null) {
                        mZoomView.setImageBitmap(thumb);
                    }
                }
            }
        } else {
            // A reused zoom view is detached from the old frame, since Android does not allow a
            // view to be added to a second parent.
            if (frame != null)
                frame.removeView(mZoomView);
        }
        final LayoutInflater inflater = LayoutInflater.from(this);
        final RelativeLayout cv = new RelativeLayout(this);
        // With a root given, inflate attaches the layout to cv and returns cv, so controlOverlay
        // and cv are the same layout.
        controlOverlay = (RelativeLayout) inflater.inflate(R.layout.control_view, cv);
        controlOverlay.setVisibility(controlOverlayVisibility);
        controlOverlay.setVisibility(controlOverlayVisibility);

        zoomInController = (ZoomButton) controlOverlay.findViewById(R.id.zoomIn);
        zoomOutController = (ZoomButton) controlOverlay.findViewById(R.id.zoomOut);

        if (mZoomView.isZoomMax()) {
            zoomInController.setEnabled(false);
        } else if (mZoomView.isZoomMin()) {
            zoomOutController.setEnabled(false);
        }

        pathLabel = (TextView) controlOverlay.findViewById(R.id.path);
        pathLabel.setSelected(true);
        positionLabel = (TextView) controlOverlay.findViewById(R.id.position);

        // usually mediaItemAdapter.items should be initialized by now
        MediaItemAdapter itemAdapter;
        if ((itemAdapter = GalleryFragment.mediaItemAdapter) != null) {
            ArrayList<MediaItem> mediaItemList;
            if ((mediaItemList = itemAdapter.getObjects()) != null) {
                MediaItem mi = currentImage.getItem();
                // indexOf gives a 0-based index, so the third item of 20 shows "3/20".
                String text = (mediaItemList.indexOf(mi) + 1) + "/" + itemAdapter.getCount();
                positionLabel.setText(text);
            }
        }

        if (gallery_edit_menu_hide == null)
            gallery_edit_menu_hide = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_hide);
        if (gallery_edit_menu_unhide == null)
            gallery_edit_menu_unhide = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_unhide);

        // setup hide/unhide button
        if (currentImage.item.vaulted == false) {
            ((TextView)controlOverlay.findViewById(R.id.move).findViewById(R.id.text))
                    .setText(R.string.hide);
            ((ImageView)controlOverlay.findViewById(R.id.move).findViewById(R.id.icon)).setImageBitmap(gallery_edit_menu_hide);
        } else {
            ((TextView)controlOverlay.findViewById(R.id.move).findViewById(R.id.text))
                    .setText(R.string.unhide);
            ((ImageView)controlOverlay.findViewById(R.id.move).findViewById(R.id.icon)).setImageBitmap(gallery_edit_menu_unhide);
        }


        ((RelativeLayout) controlOverlay.findViewById(R.id.play)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                viewerButtonPlay(cv);
            }
        });

        ((RelativeLayout) controlOverlay.findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                viewerButtonShare(cv);
            }
        });

        ((RelativeLayout) controlOverlay.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                viewerButtonDelete(cv);
            }
        });

        ((RelativeLayout) controlOverlay.findViewById(R.id.move)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                viewerButtonToGalleryOrVault(cv);
            }
        });

        ((RelativeLayout) controlOverlay.findViewById(R.id.rotate)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                viewerButtonRotate(cv);
            }
        });

        ((TextView) controlOverlay.findViewById(R.id.rotate_left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                viewerButtonRotateLeft(cv);
            }
        });

        ((TextView) controlOverlay.findViewById(R.id.rotate_right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                viewerButtonRotateRight(cv);
            }
        });

        zoomOutController.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                LogMethods.logMethod(tag);
                mZoomView.zoomOut();
                // The zoom level is reported as a percentage, so a zoom of 1.5 is sent as 150.
                AnalyticsHelper.trackButton("Zoom Out", "press", (int) (mZoomView.getZoom() * 100));
            }
        });

        zoomInController.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                LogMethods.logMethod(tag);
                mZoomView.zoomIn();
                AnalyticsHelper.trackButton("Zoom In", "press", (int) (mZoomView.getZoom() * 100));
            }
        });

        frame = new FrameLayout(this);

        final ViewGroup.LayoutParams lpFill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        // Content must be set before the zoom view and overlay are added, because findViewById for
        // the rotation menu searches this tree.
        AnalyticsHelper.setContentViewAndTrack(frame, "Zoom", this);

        frame.addView(mZoomView, lpFill);
        frame.addView(cv, lpFill);

        // Re-queues the current item so the loader decodes it again for the display's current
        // size.
        currentImage.setItem(currentImage.getItem());
    }

    public void viewerButtonDelete(final View v) {
        LogMethods.logMethod(tag);
        final MediaItem item = currentImage.getItem();
        ListWorker.delete(this, item);
        AnalyticsHelper.trackButton("Delete", "press");
    }

    public void viewerButtonPlay(final View v) {
        LogMethods.logMethod(tag);
        if (Config.OPERATING_MODE == 0) {
            AnalyticsHelper.trackButton("Slideshow but not pro", "press");
            Toast.makeText(this, getString(R.string.slideshow_is_pro_that_rhymes_lol),
                    Toast.LENGTH_LONG).show();
        } else {
            // Starting shows the next image at once and holds a wake lock; stopping only releases
            // the lock, and the flag flips in both cases.
            if (!slideShow) {
                controlOverlay.setVisibility(View.INVISIBLE);
                loadImage(1);

                // release last wakelock
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }
                // keep the screen on during the slideshow
                wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(10,
                        "Vaulty-ZoomView");
                wakeLock.acquire();

                AnalyticsHelper.trackButton("Start slideshow", "press");
            } else {
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }
                AnalyticsHelper.trackButton("Stop slideshow", "press");
            }
            slideShow = !slideShow;
        }
    }

    /**
     * Toggles the rotation menu; when hiding, it is set to GONE as the slide-out starts, so the
     * back key and later toggles treat it as closed.
     */
    public void viewerButtonRotate(final View v) {
        LogMethods.logMethod(tag);
        final LinearLayout rotationMenu = (LinearLayout) findViewById(R.id.rotation_menu);
        final Animation anim;
        if (rotationMenu.getVisibility() == View.GONE) {
            rotationMenu.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(this, R.anim.slide_rotate_in);
            AnalyticsHelper.trackButton("Rotate, Show menu", "press");
        } else {
            anim = AnimationUtils.loadAnimation(this, R.anim.slide_rotate_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(final Animation animation) {
                    LogMethods.logMethod(tag);
                }

                public void onAnimationRepeat(final Animation animation) {
                    LogMethods.logMethod(tag);
                }

                public void onAnimationStart(final Animation animation) {
                    LogMethods.logMethod(tag);
                    // hide after animation starts, but before it is finished
                    rotationMenu.setVisibility(View.GONE);
                }
            });
            AnalyticsHelper.trackButton("Rotate, Hidemenu", "press");
        }
        rotationMenu.startAnimation(anim);
    }

    public void viewerButtonRotateLeft(final View v) {
        LogMethods.logMethod(tag);
        rotateImage(-90);

        AnalyticsHelper.trackButton("Rotate left", "press");
    }

    public void viewerButtonRotateRight(final View v) {
        LogMethods.logMethod(tag);
        rotateImage(90);

        AnalyticsHelper.trackButton("Rotate right", "press");
    }

    public void viewerButtonShare(final View v) {
        LogMethods.logMethod(tag);
        MediaItem mi = currentImage.getItem();

        ListWorker.share(this, mi);
        AnalyticsHelper.trackButton("Share", "press");
    }

    /**
     * The item is captured before loadImage moves to the next one, so the hide acts on the item
     * that was shown.
     */
    public void viewerButtonToGalleryOrVault(final View v) {
        LogMethods.logMethod(tag);
        MediaItem mi = currentImage.getItem();

        // if we've moved off the last page
        // exit out of the view
        if (!loadImage(1)) {
            // no next image to go to. likely deleting the last image
            // exit out of the zoom view since we have no more.
            finish();
        }

        ListWorker.hide(this, mi);
        AnalyticsHelper.trackButton("Move", "press");
    }

}
