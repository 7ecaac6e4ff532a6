package com.brivinor.zoom;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.brivinor.media.MediaArrayList;
import com.brivinor.media.MediaItem;
import com.brivinor.views.util.AnimationCoordinator;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Feeds a ViewPager with ImageZoomPagerView pages built from a MediaArrayList. A page kept in a
 * three-slot ring is reused when its media item matches. An observer on the list turns list
 * changes into notifyDataSetChanged calls. setPrimaryItem tracks the page on screen: it marks the
 * old one not current and pauses its GIF, then marks the new one current and focuses it. Only the
 * first instantiation of the tapped position gets the AnimationCoordinator.
 */
public class ZoomPagerAdapter extends PagerAdapter {

	private final AppCompatActivity context;

	/**
	 * The last page passed to setPrimaryItem. It is null until the pager picks one, and
	 * getCurrent, isZoomedIn and getCurrentItemAspectRatio read it.
	 */
	private ImageZoomPagerView mCurrentView = null;
	private final LayoutInflater layoutInflater;
	private MediaArrayList data;
	private final View.OnClickListener mOnClickListener;
	private int tappedItemPosition;
	/**
	 * Flipped once in instantiateItem, so the coordinator is handed out at most once per adapter.
	 */
	private boolean animated = false;
	private AnimationCoordinator animationCoordinator;
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			ZoomPagerAdapter.this.notifyDataSetChanged();
		}
	};

	/**
	 * The currentPages are listed in a simple cyclic list. currentPagesCounter is the index of the current value. If there would be more than
	 * currentPages.length pages active at any given time, this list very well could be used incorrectly. However, there shouldn't be more
	 * than 3 pages used at any given time.
	 */
	private ImageZoomPagerView currentPages[] = new ImageZoomPagerView[3];
	private int currentPagesCounter = 0;

	public ZoomPagerAdapter(AppCompatActivity context, MediaArrayList arrayList, View.OnClickListener onClickListener, int tappedItemPosition,
							AnimationCoordinator animationCoordinator) {
		// A null list leaves data null, so getCount returns 0 and getMediaItem returns null.
		if(arrayList != null) {
			setCursor(arrayList);
		}
		this.context = context;
		mOnClickListener = onClickListener;
		layoutInflater = LayoutInflater.from(context);
		this.tappedItemPosition = tappedItemPosition;
		this.animationCoordinator = animationCoordinator;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MediaItem mediaItem = getMediaItem(position);
		ImageZoomPagerView imageZoomPagerView = null;
		// Scans the three ring slots for a page whose media item is equal to this one.
		for(ImageZoomPagerView check : currentPages) {
			if(check != null && check.mediaItem.equals(mediaItem)) {
				imageZoomPagerView = check;
				break;
			}
		}
		// The activity must implement ZoomFragmentListener, or this cast throws
		// ClassCastException.
		if(imageZoomPagerView == null)
			imageZoomPagerView = new ImageZoomPagerView(context, (ImageZoomPagerView.ZoomFragmentListener) context, layoutInflater, mediaItem,
					mOnClickListener);
		else {
			// A reused page may still belong to a container. A view can have only one parent, so
			// it is detached first, otherwise addView would throw IllegalStateException.
			ViewParent parent = imageZoomPagerView.getParent();
			if(parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(imageZoomPagerView);
			}
		}
		container.addView(imageZoomPagerView, 0);

		// Writes to the ring and overwrites the oldest slot. For example, a counter of 4 writes
		// slot 1 and becomes 5.
		currentPages[(currentPagesCounter++) % currentPages.length] = imageZoomPagerView;
		if(position == tappedItemPosition && !animated) {
			imageZoomPagerView.getImageView().setAnimationCoordinator(animationCoordinator);
			animated = true;
		}
		return imageZoomPagerView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view. It stays in currentPages and can be reused by instantiateItem.
		container.removeView((ImageZoomPagerView) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		container.getDescendantFocusability();
		super.setPrimaryItem(container, position, object);
		if(mCurrentView != null) {
			mCurrentView.setCurrent(false);
			Drawable d = mCurrentView.imageView.getDrawable();
			if(d instanceof GifDrawable)((GifDrawable) d).pause();
		}
		mCurrentView = (ImageZoomPagerView) object;
		mCurrentView.setCurrent(true);

		MediaItem mediaItem = getMediaItem(position);
		// GIF playback here also depends on the item being flagged as a GIF, in addition to
		// setCurrent(true).
		if(mediaItem.isGif()) {
			Drawable d = mCurrentView.imageView.getDrawable();
			if(d instanceof GifDrawable) ((GifDrawable) d).start();
		}

		mCurrentView.setFocus();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// Each page view is also its own key object.
		return view == o;
	}

	@Override
	public int getItemPosition(Object object) {
		int index = data.indexOf(object);
		// An object not found in data maps to POSITION_NONE, so ViewPager removes that page on the
		// next notifyDataSetChanged.
		return index == -1 ? POSITION_NONE : index;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return data.get(position).getName();
	}

	public ImageZoomPagerView getCurrent() {
		return mCurrentView;
	}

	public MediaItem getMediaItem(int position) {
		return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
	}

	@SuppressWarnings("unused")
	public boolean isZoomedIn() {
		return mCurrentView.isZoomedIn();
	}

	@SuppressWarnings("SynchronizeOnNonFinalField")
	public synchronized void setCursor(MediaArrayList arrayList) {
		// The observer is unregistered from the old list, so later changes to that list no longer
		// refresh this adapter.
		if(data != null)
			data.unregisterObserver(mObserver);
		data = arrayList;
		arrayList.registerObserver(mObserver);
		notifyDataSetChanged();
	}

	public void removeItem(MediaItem mediaItem) {
		data.remove(mediaItem);
		// notifyChanged also reaches mObserver, which itself calls notifyDataSetChanged.
		data.notifyChanged();
		notifyDataSetChanged();
	}

	public float getCurrentItemAspectRatio() {
		ImageZoomView imageZoomView = mCurrentView.imageView;
		// Width over height of the current page's bitmap. mCurrentView must already be set.
		return imageZoomView.getBitmapWidth() / imageZoomView.getBitmapHeight();
	}
}
