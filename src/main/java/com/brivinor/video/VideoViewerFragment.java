/*
 * Plays a media item's file full screen in a VideoView and reports back to the hosting activity
 * through VideoCompleteListener, which onAttach demands the host implement. The player is wired by
 * setupVideo, which is reached both from view creation (onViewCreated, afterSetContentView_, init)
 * and from setMediaItem, so whichever of the two happens last does the work. Each completion
 * replays the clip while playCount stays above zero, then marks it finished and notifies the host.
 * A first playback error hands the item to an external player and closes the viewer. For one
 * hard-coded account, a steep upward fling marks the clip finished and deleted.
 * getVideoFinishedCallback exposes those two flags.
 */
package com.brivinor.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.easytracker.AnalyticsTrackedActivity;
import com.velrenix.drive.DriveAccountManager;
import com.brivinor.data.ShareProvider;
import com.brivinor.lightspeed.CustomMediaController;
import com.brivinor.lightspeed.R;
import com.brivinor.media.MediaItem;
import com.brivinor.settings.ActivityUtils;
import com.brivinor.zoom.ImageZoomPagerView;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class VideoViewerFragment extends Fragment {


    public interface VideoCompleteListener {
        void onVideoComplete();
    }

    private View contentView_;

    private MediaItem mediaItem;

    private VideoView videoView;

    /**
     * onResume deletes the file held here, if any, whenever the fragment comes back to the front.
     */
    private final AtomicReference<File> tempFileToOpenExternally = new AtomicReference<>(null);

    private VideoCompleteListener videoCompleteListener;

    /**
     * Set by the final completion or by the delete fling; the callback reports its inverse as
     * wasCanceled.
     */
    private boolean videoFinished = false;

    private boolean videoDeleted = false;

    /**
     * Returning true tells VideoView the error is handled, so it shows no error dialog of its own.
     * Only the first error triggers the hand-off, because the flag lives in this single listener
     * instance.
     */
    MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        private boolean alreadyErroredOnce = false;

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (!alreadyErroredOnce) {
                alreadyErroredOnce = true;
                ShareProvider.playVideo((AnalyticsTrackedActivity) getActivity(), mediaItem);
                // Closes the viewer half a second after launching the external player, by
                // notifying the host.
                videoView.postDelayed(cleanup, 500);
            }
            return true;
        }

        Runnable cleanup = new Runnable() {
            @Override
            public void run() {
                videoCompleteListener.onVideoComplete();
            }
        };
    };
    /**
     * Only for the one matching account, a fling counts when it is mostly vertical and fast
     * upward. Example: velocityX 300 and velocityY -2500 give a slope of about 8.3, and -2500 is
     * below -2000, so it is treated as a delete. With velocityY -1500 the same fling is ignored.
     */
    private final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            String email = DriveAccountManager.getAccountEmail().toLowerCase();
            if (email.equals("owner@mail.example")) {
                float slope = Math.abs(velocityY / velocityX);
                if (slope > 4 && velocityY < -2000) {
                    videoFinished = true;
                    videoDeleted = true;
                    videoCompleteListener.onVideoComplete();
                    return true;
                }
            }
            return false;
        }
    });

    /**
     * Remaining plays. For example, setPlayVideoXTimes(3) gives 2 after the first completion, so
     * the clip restarts; it reaches 0 after the third completion, which finishes. At the default
     * of 0 the first completion gives -1 and finishes at once.
     */
    private int playCount = 0;

    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            --playCount;
            if (playCount > 0) {
                mp.start();
            } else {
                videoFinished = true;
                videoCompleteListener.onVideoComplete();
            }
        }
    };

    /**
     * Every touch zeroes playCount, so the clip ends after the current play instead of repeating.
     * For the matching account, touches outside the 400 by 400 pixel top-left square are fed to
     * the gesture detector and consumed. Returning false lets VideoView handle the touch itself.
     */
    private View.OnTouchListener onTouchListener = (View v, MotionEvent event) -> {

        playCount = 0;

        String email = DriveAccountManager.getAccountEmail().toLowerCase();
        if (email.equals("owner@mail.example")) {
            if (event.getX() < 400 && event.getY() < 400) {
                // touches in the top-left corner are left to the media controller
            } else {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        }

        return false;
    };

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void afterSetContentView_() {
        videoView = (VideoView) findViewById(R.id.videoView);
        init();
    }

    /**
     * Returns null until onCreateView has stored the content view.
     */
    public View findViewById(int id) {
        View contentView = this.contentView_;
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast at attach time, since the completion, error and fling paths all call the
        // listener without a null check.
        if (context instanceof VideoCompleteListener) {
            this.videoCompleteListener = (VideoCompleteListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement VideoCompleteListener");
        }

        // Assumes the host is an AppCompatActivity. The action bar is hidden here and shown again
        // in onDetach.
        AppCompatActivity activity = (AppCompatActivity) context;
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        ActivityUtils.makeFullScreen(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null here unless it was built with a layout id, so the
        // fallback inflation is the usual path.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.video_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    @Override
    public void onResume() {
        super.onResume();

        File tempFile = tempFileToOpenExternally.get();
        if (tempFile != null) {
            tempFile.delete();
        }

        // The immersive flags are reapplied on each resume rather than set once.
        int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        contentView_.setSystemUiVisibility(visibility);
        ActivityUtils.hideStatusBar((AppCompatActivity) getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the status bar while paused; onResume hides it again.
        ActivityUtils.showStatusBar((AppCompatActivity) getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        ActivityUtils.showStatusBar((AppCompatActivity) getActivity());
    }

    /**
     * If the view does not exist yet, setupVideo does nothing and init repeats it once the
     * VideoView is found.
     */
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        setupVideo();
    }

    public void setPlayVideoXTimes(int numTimes) {
        this.playCount = numTimes;
    }

    /**
     * Needs both the VideoView and the media item. A missing one makes this a no-op, and the other
     * entry point completes the setup later.
     */
    private void setupVideo() {
        if (videoView != null) {

            if (mediaItem == null) {
                return;
            }

            File file = mediaItem.getFile();

            videoView.setKeepScreenOn(true);

            videoView.setOnErrorListener(onErrorListener);

            videoView.setVideoPath(file.getAbsolutePath());
            RelativeLayout rl = new RelativeLayout(getActivity());
            // A new controller is built each time this runs.
            videoView.setMediaController(new CustomMediaController(getActivity(), rl));
            videoView.requestFocus();
            videoView.setOnCompletionListener(onCompletionListener);
            videoView.setOnTouchListener(onTouchListener);

            // Playback starts as soon as the player is prepared; nothing else calls start for the
            // first play.
            videoView.setOnPreparedListener((MediaPlayer mp) ->
                    mp.start()
            );
        }
    }

    void init() {
        setupVideo();
    }

    /**
     * The returned object reads the flags when its methods are called, not when it is created.
     */
    public ImageZoomPagerView.VideoFinished getVideoFinishedCallback() {
        return new ImageZoomPagerView.VideoFinished() {
            @Override
            public boolean wasCanceled() {
                return !videoFinished;
            }

            @Override
            public boolean wasDeleted() {
                return videoDeleted;
            }
        };
    }

    public static class FragmentBuilder_ {
        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        public VideoViewerFragment build() {
            VideoViewerFragment fragment = new VideoViewerFragment();
            // The arguments bundle is always empty, since the builder offers no setters.
            fragment.setArguments(args_);
            return fragment;
        }
    }
}
