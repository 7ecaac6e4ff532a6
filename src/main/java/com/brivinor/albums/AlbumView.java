/*
 * Draws a square album tile: the album's thumbnail fills the inherited image view, then a
 * translucent band with folder name, item count and shortened path is painted across the bottom,
 * plus a red dot while cloud sync is incomplete. setItem binds an Album and registers this view as
 * its observer. Rebinds and album notifications zero mLastViewSize, and a width change also
 * differs from it, so calculateLabelsIfNeeded remeasures the text on the next draw. Thumbnail
 * loading is lazy: onDraw calls fillViews until the view has area and a load has been requested,
 * tracked by the loaded flag. Paints and dimensions are static and shared by every instance.
 */
package com.brivinor.albums;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.brivinor.albums.model.Album;
import com.brivinor.lightspeed.App;
import com.brivinor.lightspeed.Config;
import com.brivinor.media.ImageManager;
import com.brivinor.media.MediaItem;
import com.brivinor.settings.model.Settings;

import java.util.Observable;
import java.util.Observer;

public class AlbumView extends AppCompatImageView implements Observer {

	// various strings for displaying in preview
	private String nameText;
	private String countString;
	/**
	 * Pixel width of countString in paintTextCount; onDraw right-aligns the count with it and
	 * calculateLabelsIfNeeded subtracts it from the name's space.
	 */
	private float countWidth;
	private String pathText;
	/**
	 * Thumbnail currently bound; while null, onDraw keeps calling fillViews.
	 */
	private MediaItem thumbnailSource;
	/**
	 * Album being shown; set through setItem, which also moves the observer registration.
	 */
	private			Album item;

	/**
	 * Paints are static, so sizes, colors and typefaces are set once in the static block and
	 * shared by all tiles.
	 */
	private static	final	TextPaint		paintTextName			=	new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private static	final	TextPaint		paintTextPath			=	new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private static	final	TextPaint		paintTextCount			=	new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private static	final	Paint			paintTextBackground		=	new Paint();
	private static	final	Paint			paintSyncIcon			=	new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG);

	/**
	 * Line spacings of the name and path paints; their sum is the height of the bottom text band.
	 */
	private static final float spacingTextName;
	private static final float spacingTextPath;
	private static final float padding ;
	private static final float syncIconPadding;
	private static final float syncIconSize;

	private final Rect syncIconDst = new Rect();
	private final Rect bounds = new Rect();
	private final Matrix mat = new Matrix();

	static {
		paintTextBackground.setColor(0x55000000);
		paintTextCount.setColor(Color.WHITE);
		paintTextPath.setColor(Color.WHITE);
		paintTextName.setColor(Color.WHITE);
		paintTextBackground.setStyle(Paint.Style.FILL_AND_STROKE);

		// scaledDensity converts sp values and density converts dp values; e.g. with scaledDensity
		// 2 the name and count are 36 px and the path 32 px.
		float textSizeSP = App.getContext().getResources().getDisplayMetrics().scaledDensity;
		float textSizeDP = App.getContext().getResources().getDisplayMetrics().density;

		paintTextCount.setTextSize(18 * textSizeSP);
		paintTextPath.setTextSize(16 * textSizeSP);
		paintTextName.setTextSize(18 * textSizeSP);

		Typeface boldFont = Typeface.DEFAULT_BOLD;
		Typeface plainFont = Typeface.DEFAULT;

		paintTextCount.setTypeface(boldFont);
		paintTextName.setTypeface(boldFont);
		paintTextPath.setTypeface(plainFont);

		spacingTextName = paintTextName.getFontSpacing();
		spacingTextPath = paintTextPath.getFontSpacing();
		padding = 5 * textSizeDP;
		syncIconPadding = 2 * textSizeDP;
		// Half of 8 sp, e.g. a radius of 8 px with scaledDensity 2.
		syncIconSize = (8 * textSizeSP) / 2f; // Radius

		paintSyncIcon.setColor(Color.RED);
	}

	/**
	 * This and the two-argument constructor call super directly, so only the three-argument form
	 * sets CENTER_CROP.
	 */
	public AlbumView(Context context) {
		super(context, null);
	}
	public AlbumView(Context paramContext, AttributeSet paramAttrs) {
		super(paramContext, paramAttrs, 0);
	}
	public AlbumView(Context paramContext, AttributeSet paramAttrs, int paramInt) {
		super(paramContext, paramAttrs, paramInt);
		setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/***
	 * Should be used instead of constructor
	 */
	public static AlbumView build(Context context) {
		return build(context, null);
	}

	public static AlbumView build(Context context, AttributeSet atts) {
		return build(context, atts, 0);
	}

	/**
	 * Every build overload ends here, so built views get CENTER_CROP, and onFinishInflate is
	 * invoked by hand as layout inflation would.
	 */
	public static AlbumView build(Context context, AttributeSet atts, int style) {
        AlbumView result = new AlbumView(context, atts, style);
        result.onFinishInflate();

		return result;
	}

	public Album getItem() {
		return item;
	}

	/***
	 * Binds the view to {@code item}
	 */
	public void setItem(Album item) {
	    // Rebinding the same Album instance does nothing; a different one moves the observer
	    // registration, clears the old thumbnail and drawable, and zeroes loaded and mLastViewSize
	    // so the next draw rebuilds labels and loads the new thumbnail.
	    if (this.item != item) {
            if (this.item != null) {
                this.item.deleteObserver(this);
            }

            item.addObserver(this);
            this.item = item;
            thumbnailSource = null;
            setImageDrawable(null);

            loaded = false;
            mLastViewSize = 0;
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec for both dimensions makes the height follow the width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec); // Make square
		// The width field caches the last measured width; a change marks the thumbnail unloaded
		// and asks ImageManager to reload the current source at the new size.
		if (width != getMeasuredWidth()) {
			width = getMeasuredWidth();
			loaded = false;
			calculateLabelsIfNeeded(); // calculate labels
			reloadForResize();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// nameText, pathText and countString are read below, so they must be rebuilt first.
		calculateLabelsIfNeeded();

		canvas.getClipBounds(bounds);

		// Bounds - we should always draw to these bounds
		int cleft = bounds.left;
		int ctop = bounds.top;
		int cbottom = bounds.bottom;
		int cright = bounds.right;

		// If we don't have a image yet
		if (thumbnailSource == null) {
		    // fillViews returns early until the view has area and once a load is requested, so
		    // calling it on each draw is cheap.
		    fillViews();
        }

		// Android draws image here
		super.onDraw(canvas);

		// draw text backgrounds
		float textBackgroundTop = (float) cbottom - spacingTextName - spacingTextPath;
		canvas.drawRect(cleft, textBackgroundTop, cright, cbottom, paintTextBackground);

		// draw text
		canvas.drawText(nameText, (float) cleft + padding, textBackgroundTop + spacingTextName - paintTextName.descent(), paintTextName);
		canvas.drawText(pathText, (float) cleft, (float) cbottom - paintTextPath.descent(), paintTextPath);
		// Count shares the name's baseline (band top plus one name line minus descent) and starts
		// at the right edge minus its width minus padding.
		canvas.drawText(countString, (float) cright - countWidth - padding, textBackgroundTop + spacingTextName - paintTextName.descent(), paintTextCount);

		/**
		 * Draw cloud sync status
		 */
		if (item.filesSynced.get() != item.getSize() && (Settings.getSubscribed() || Config.ENABLE_FREE_CLOUD)) {
			// Shown while filesSynced differs from the album size and cloud is enabled by
			// subscription or ENABLE_FREE_CLOUD; the centre sits one radius plus syncIconPadding
			// in from the bottom-right, drawn last so it overlays the band.
			canvas.drawCircle(((float) cright) - syncIconSize - syncIconPadding, ((float) cbottom) - syncIconSize - syncIconPadding, syncIconSize, paintSyncIcon);
		}
	}

	/**
	 * Width the labels were last built for; 0 forces a rebuild, which setItem, fillViews and
	 * update rely on.
	 */
	private int mLastViewSize = 0;

	/**
	 * Calculates labels if view size has changed
	 */
	private void calculateLabelsIfNeeded() {
		int viewSize = getWidth(); // get size of view

		//	Calculate labels again
		if (mLastViewSize != viewSize) { // If the view size has changed
			mLastViewSize = viewSize;
			Album item = getItem(); // Get the album item

			// countString and its pixel width are set together so the name limit below uses the
			// current count.
			countWidth = paintTextCount.measureText(countString = item.getNumberOfItems());

			// Text
			float textNameMaxWidth = viewSize - countWidth - padding * 3;
			float textPathMaxWidth = viewSize - syncIconSize - padding * 3;
			nameText = TextUtils.ellipsize(item.getFolderName(), paintTextName, textNameMaxWidth, TextUtils.TruncateAt.END).toString();
			pathText = TextUtils.ellipsize(item.getPathName(), paintTextPath, textPathMaxWidth, TextUtils.TruncateAt.MIDDLE).toString();

			// syncIconDst is a square four radii wide, inset syncIconPadding from the bottom-right
			// corner.
			syncIconDst.right = (int) (viewSize - syncIconPadding);
			syncIconDst.left = (int) (syncIconDst.right - syncIconSize * 4);

			syncIconDst.bottom = (int) (viewSize - syncIconPadding);
			syncIconDst.top = (int) (syncIconDst.bottom - syncIconSize * 4);
		}
	}


	/***
	 * Loads the thumbnail and applies it to the view
	 */
	void fillViews() {
		// Zero area means layout has not happened yet; loaded stops repeat requests once one is
		// made.
		if (getWidth() * getHeight() <= 0 || loaded) { // Not ready to load yet
			return;
		}

		mLastViewSize = 0; // Reset the size so sync icon is placed properly
		// loaded is true only when a request reached ImageManager, so a failed attempt is retried
		// on a later draw.
		loaded = loadAndSetThumbnail();
	}

	/***
	 * Return {@code false} if there is no thumbnail source or loading failed
	 */
	boolean loadAndSetThumbnail() {
        // The Album picks the thumbnail source; none leaves the tile image empty.
        MediaItem item = getItem().getThumbnailSource();
        if (item != null) {
            return setSource(item);
        }

        return false;
    }

    private boolean loaded = false; // Whether the thumbnail has been loaded
    public boolean setSource(MediaItem item){
        // A non-null source is kept even without a restore path, after which onDraw stops calling
        // fillViews.
        thumbnailSource = item;
        if (thumbnailSource != null && thumbnailSource.getRestorePath() != null) {
            // Hands the source and this view to ImageManager; true means a load was requested, not
            // that it finished.
            ImageManager.getImagePixelForPixel(thumbnailSource, this);
            return true;
        } else {
            return false;
        }
    }

    private void reloadForResize() {
        if (thumbnailSource != null){
            // GIF sources are not reloaded on resize; others are requested again with the extra
            // true argument.
            if (!thumbnailSource.isGif())
                ImageManager.getImagePixelForPixel(thumbnailSource, this, true);
        }
    }

	/**
	 * Last measured width, compared in onMeasure to detect a resize.
	 */
	private int width = 0;
	@Override
	@ViewDebug.ExportedProperty(category = "drawing")
	public boolean isOpaque() {
		return true;
	}

	/**
	 * Called by the bound Album when it notifies observers, possibly off the UI thread;
	 * postInvalidate may be called from any thread.
	 */
	@Override
	public void update(Observable o, Object arg) {
		mLastViewSize = 0; // Labels are recalculated on the next draw
		postInvalidate(); // This causes the view to be redrawn
	}
}
