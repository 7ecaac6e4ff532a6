/*
 * Shows one media item as a full-size page. It inflates the zoom layout into itself, loads the
 * item's full image into the zoomable image view and shows a play button only for videos. The
 * adapter marks one page current through setCurrent, which starts that page's animated GIF or
 * pauses it. The play button passes the media item to the listener given at construction.
 */
package com.brivinor.zoom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.brivinor.lightspeed.R;
import com.brivinor.media.ImageManager;
import com.brivinor.media.MediaItem;

import pl.droidsonroids.gif.GifDrawable;

public class ImageZoomPagerView extends RelativeLayout {

	public static abstract class VideoFinished {
		public abstract boolean wasDeleted();

		public abstract boolean wasCanceled();
	}

	public interface ZoomFragmentListener {
		VideoFinished playVideo(MediaItem mediaItem, boolean upgradePrompt);
	}

	final MediaItem mediaItem;
	final ImageButton playVideo;
	private boolean isCurrent = false;
	final ImageZoomView imageView;
	private ZoomFragmentListener zoomFragmentListener;

	public ImageZoomPagerView(Context context, ZoomFragmentListener zoomFragmentListener, LayoutInflater inflater, MediaItem mediaItem,
							  View.OnClickListener onClickListener) {
		super(context);
		this.zoomFragmentListener = zoomFragmentListener;
		this.mediaItem = mediaItem;

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		this.setLayoutParams(layoutParams);

		// The layout is attached to this view, so the findViewById calls below can only find its
		// children after this inflate.
		inflater.inflate(R.layout.fragment_zoom, this, true);

		playVideo = (ImageButton) findViewById(R.id.playVideo);
		imageView = (ImageZoomView) findViewById(R.id.imageView);

		// Taps go to playVideo(), which passes upgradePrompt as false and ignores the
		// VideoFinished result.
		playVideo.setOnClickListener(view -> ImageZoomPagerView.this.playVideo());

		imageView.setMediaItem(mediaItem);

		ImageManager.getImageFull(mediaItem, imageView, null);
		playVideo.setVisibility(mediaItem.isVideo() ? View.VISIBLE : View.GONE);

		imageView.setOnClickListener(onClickListener);
	}

	public ImageZoomView getImageView() {
		return imageView;
	}

	/**
	 * Does something only when the drawable is a GifDrawable. Any other drawable is left as it is.
	 */
	public void updateGIFstate() {
		Drawable d = imageView.getDrawable();
		if(d instanceof GifDrawable) {
			GifDrawable g = (GifDrawable) d;
			if(isCurrent)
				g.start();
			else
				g.pause();
		}
	}

	public boolean isCurrent() {
		return isCurrent;
	}

	/**
	 * The flag is stored before updateGIFstate runs, because that method reads it to choose
	 * between start and pause.
	 */
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
		updateGIFstate();
	}

	@SuppressWarnings("unused")
	public boolean isZoomedIn() {
		if(imageView == null)
			return false;
		// Zoomed in means any zoom level above the view's minimum.
		return !imageView.isZoomMin();
	}

	public void rotate(int degrees) {
		if(imageView != null)
			imageView.rotate(degrees);
	}

	public void playVideo() {
		ImageZoomPagerView.this.zoomFragmentListener.playVideo(mediaItem, false);
	}

	@SuppressWarnings("unused")
	public void resetPlayback() {
		// Starts the GIF whatever isCurrent says, unlike updateGIFstate.
		Drawable d = imageView.getDrawable();
		if(d instanceof GifDrawable) {
			((GifDrawable) d).start();
		}
	}

	public void setFocus() {
		imageView.requestFocus();
	}
}
