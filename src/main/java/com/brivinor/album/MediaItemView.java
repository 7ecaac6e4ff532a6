/*
 * Renders one media item as a thumbnail cell in list, grid or staggered layout. The constructor
 * shows a plain placeholder ImageView while the full cell layout inflates asynchronously; once it
 * arrives the placeholder is dropped and any item, mode and checked state set meanwhile are
 * applied again. Child views are looked up lazily and cached, so the text, checkbox and icon
 * getters return null until inflation finishes and most callers check for that. Thumbnails load in
 * background tasks through ImageManager, and onMeasure sizes the cell per mode and reloads the
 * thumbnail when the image width changes.
 */
package com.brivinor.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.brivinor.helpers.BackgroundTasks;
import com.brivinor.lightspeed.Config;
import com.brivinor.lightspeed.R;
import com.brivinor.media.ImageManager;
import com.brivinor.media.MediaItem;
import com.brivinor.settings.model.Settings;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicInteger;

import pl.droidsonroids.gif.GifDrawable;

public class MediaItemView extends FrameLayout {
  /**
   * These static caches are filled from the first context that needs them and then shared by every
   * instance.
   */
  private static String megabyteAbbreviation;
  private static DateFormat dateFormat;
  private static int listHeight = -1;
  private boolean checked;
  private int width;
  private SortFilterMenu.ViewMode mode = SortFilterMenu.ViewMode.LIST;
  private MediaItem item;
  private TextView mediaDateView;
  private TextView mediaSizeView;
  private TextView mediaNameView;
  /**
   * Holds the adapter position assigned through setItemId; setItem fills the views only when the
   * id it is given matches.
   */
  private AtomicInteger mItemId = new AtomicInteger(-1);
  private CheckBox checkBox;
  private ImageView imageView;
  private ImageView syncIcon;

  public MediaItemView(Context context, AsyncLayoutInflater inflater, SortFilterMenu.ViewMode mode) {
    super(context);
    checked = false;
    this.mode = mode;

    imageView = new ImageView(context);
    imageView.setBackgroundColor(-14540254);

    final ViewGroup.MarginLayoutParams imageViewParams;
    if (SortFilterMenu.ViewMode.LIST.equals(mode)) {
      imageViewParams = new ViewGroup.MarginLayoutParams(getDetailsThumbWidth(), getDetailsThumbHeight());
    } else {
      imageViewParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
    }
    imageViewParams.setMargins(2, 2, 2, 2);
    imageView.setLayoutParams(imageViewParams);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    addView(imageView);
    
    // Swaps the placeholder for the inflated layout; nulling imageView makes getImageView look up
    // the thumb view inside the new layout.
    inflater.inflate(R.layout.media_item_view, this, (view, resid, parent) -> {
      imageView = null;
      removeAllViews();
      addView(view);
      viewsLoaded();
    });

  }

  private TextView getMediaDateView() {
    if (mediaDateView == null) {
      mediaDateView = findViewById(R.id.date);
    }
    return mediaDateView;
  }

  private TextView getMediaSizeView() {
    if (mediaSizeView == null) {
      mediaSizeView = findViewById(R.id.size);
    }
    return mediaSizeView;
  }

  private TextView getMediaNameView() {
    if (mediaNameView == null) {
      mediaNameView = findViewById(R.id.name);
    }
    return mediaNameView;
  }

  private int getListHeight(Context context) {
    if (listHeight == -1) {
      listHeight = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
    }
    return listHeight;
  }

  private static DateFormat getDateFormat(Context context) {
    if (dateFormat == null) {
      dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }
    return dateFormat;
  }

  private ImageView getSyncIcon() {
    if (syncIcon == null) {
      syncIcon = findViewById(R.id.syncIcon);
    }

    return syncIcon;
  }

  ImageView getImageView() {
    if (imageView == null) {
      imageView = findViewById(R.id.thumb);
    }

    return imageView;
  }

  private CheckBox getCheckBox() {
    if (checkBox == null) {
      checkBox = findViewById(R.id.check_box);
    }

    return checkBox;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int calculatedHeightSpec;

    int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    switch (mode) {
      case STAGGERED:
        // Height follows the item's aspect ratio when its width is known, else the current GIF or
        // bitmap drawable's, else the cell stays square: a 300 px wide cell for a 400 by 600 item
        // gets 300 * 600 / 400 = 450 px.
        int height = MeasureSpec.getSize(widthMeasureSpec);
        if (item.getWidth() > 0) {
          height = (measuredWidth * item.getHeight()) / item.getWidth();
        } else if (getImageView() != null) {
          Drawable drawable = getImageView().getDrawable();
          if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            height = (measuredWidth * gifDrawable.getIntrinsicHeight())
                / gifDrawable.getIntrinsicWidth();
          } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
              height = (measuredWidth * bitmap.getHeight()) / bitmap.getWidth();
            }
          }
        }
        calculatedHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        break;

      case GRID:
        // Reusing the width spec as the height spec makes grid cells square.
        calculatedHeightSpec = widthMeasureSpec;
        break;

      case LIST:
        calculatedHeightSpec =
            MeasureSpec.makeMeasureSpec(getListHeight(getContext()), MeasureSpec.EXACTLY);
        break;

      default:
        calculatedHeightSpec = heightMeasureSpec;
    }
    super.onMeasure(widthMeasureSpec, calculatedHeightSpec);

    if (mode == SortFilterMenu.ViewMode.LIST) {
      imageView.measure(calculatedHeightSpec, calculatedHeightSpec);
    } else {
      // Outside list mode the image width tracks the laid-out ImageView, so any width change
      // triggers a thumbnail reload for the new size.
      if (width != getImageWidth()) {
        width = getImageWidth();
        reloadForResize();
      }
    }
  }

  private int getImageWidth() {
    // List mode uses the fixed thumbnail dimension rather than the laid-out width.
    return SortFilterMenu.ViewMode.LIST.equals(mode) ?
        getDetailsThumbWidth() : getImageView().getWidth();
  }

  public MediaItem getItem() {
    return item;
  }

  void fillViews() {
    if (getCheckBox() != null) {
      // Checkboxes are shown only while the fragment's static edit-mode flag is set.
      if (AlbumViewerFragment.isInEditMode) {
        getCheckBox().setVisibility(VISIBLE);
      } else {
        getCheckBox().setVisibility(GONE);
      }
    }
    if (mode == SortFilterMenu.ViewMode.LIST) {
      if (getMediaNameView() != null) {
        getMediaNameView().setText(item.getName());
        // dateAdded is in seconds and is multiplied into milliseconds for formatting; zero or
        // negative hides the date but keeps its space.
        if (item.dateAdded > 0) {
          getMediaDateView().setVisibility(VISIBLE);
          getMediaDateView().setText(getDateFormat(getContext()).format(item.dateAdded * 1000L));
        } else {
          getMediaDateView().setVisibility(INVISIBLE);
        }
        // Dividing by 10485.76 and multiplying by 0.01 divides by 1048576, so 2097152 bytes shows
        // as 2.00; a size of exactly zero shows as <0.01 instead.
        float megabytes = item.getSize() / 10485.76f * 0.01f;
        final DecimalFormat decimalFormat = new DecimalFormat("#########0.00");
        String megabyteAbbreviation = getMegabyteAbbreviation();
        if (megabytes != 0) {
          getMediaSizeView().setText(String.format("%s %s",
              decimalFormat.format(megabytes), megabyteAbbreviation));
        } else {
          getMediaSizeView().setText(String.format("<%s %s",
              decimalFormat.format(0.01), megabyteAbbreviation));
        }
      }
    }

    if (getSyncIcon() != null) {
      // The sync icon marks unsynced items only when the user is subscribed or free cloud is
      // enabled; otherwise it stays hidden.
      if (Settings.getSubscribed() || Config.ENABLE_FREE_CLOUD) {
        if (item.isSynced()) {
          getSyncIcon().setVisibility(INVISIBLE);
        } else {
          getSyncIcon().setVisibility(VISIBLE);
        }
      } else {
        getSyncIcon().setVisibility(INVISIBLE);
      }
    }

    setThumbnailDrawable();
  }

  private void viewsLoaded() {
    final SortFilterMenu.ViewMode mode = this.mode;
    final MediaItem item = this.item;
    // Nulling mode and item first makes setItem and updateMode see a change, so they reapply the
    // pending item, mode and checked state to the views that just inflated.
    this.mode = null;
    this.item = null;
    if (item != null) {
      setItem(item, mItemId.get(), mode);
      setChecked(checked);
    } else {
      updateMode(mode);
    }
  }

  private String getMegabyteAbbreviation() {
    if (megabyteAbbreviation == null) {
      megabyteAbbreviation = getContext().getString(R.string.megabyte_abbreviation);
    }
    return megabyteAbbreviation;
  }

  private void setThumbnailDrawable() {
    final MediaItem item = getItem();
    if (item != null) {
      // The task is keyed by this view's hash code string and loads onto whatever getImageView
      // returns when the task runs.
      BackgroundTasks.addREALTIMEPriorityTask(Integer.toString(hashCode()),
          () -> ImageManager.getRotatedImageThumbnail(item, getImageView(), 4, false));
    }
  }

  private void reloadForResize() {
    final MediaItem item = getItem();
    if (item != null) {
      // Same load as setThumbnailDrawable except that the final argument is true.
      BackgroundTasks.addREALTIMEPriorityTask(Integer.toString(hashCode()),
          () -> ImageManager.getRotatedImageThumbnail(item, getImageView(), 4, true));
    }
  }

  void setItem(MediaItem itemMedia, int itemId, SortFilterMenu.ViewMode mode) {
    // Switching to a different item clears the old drawable first so the previous thumbnail is not
    // left showing.
    if (!itemMedia.equals(item)) {
      clearImageView();
    }
    item = itemMedia;
    updateMode(mode);
    if (getImageView() == null) {
      return;
    }
    // The adapter sets both this id and the one passed here to the bound position, so views are
    // filled only for the current binding.
    if (mItemId.get() == itemId) {
      item = itemMedia;
      fillViews();
      Drawable d = getImageView().getDrawable();
      if (d != null) {
        d.setVisible(true, false);
      }
    }
  }

  private int getDetailsThumbWidth() {
    return getContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
  }

  private int getDetailsThumbHeight() {
    return getContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
  }

  private void updateMode(SortFilterMenu.ViewMode mode) {
    // Acts only when the mode changes, and returns before touching layout params while the
    // inflated views are absent; viewsLoaded nulls the mode to force this to run again.
    if (this.mode != mode) {
      this.mode = mode;
      if (getMediaNameView() == null) {
        return;
      }

      ViewGroup.LayoutParams params = getImageView().getLayoutParams();
      switch (mode) {
        case GRID:
        case STAGGERED:
          params.width = ViewGroup.LayoutParams.MATCH_PARENT;
          params.height = ViewGroup.LayoutParams.MATCH_PARENT;
          View detailsFrame = findViewById(R.id.details_frame);
          detailsFrame.setVisibility(GONE);
          break;
        case LIST:
          params.width = getDetailsThumbWidth();
          params.height = getDetailsThumbHeight();
          View detailsFrame2 = findViewById(R.id.details_frame);
          detailsFrame2.setVisibility(VISIBLE);
          break;
        default:
          break;
      }
    }
  }

  public int getItemId() {
    return mItemId.hashCode();
  }

  public void setItemId(int itemId) {
    mItemId.set(itemId);
  }

  public void setChecked(boolean b) {
    // The checked state is stored even before the checkbox exists so viewsLoaded can restore it;
    // once it exists the box is also made visible.
    checked = b;
    if (getCheckBox() != null) {
      getCheckBox().setChecked(b);
      getCheckBox().setVisibility(VISIBLE);
    }
  }

  public void clearViews() {
    if (getImageView() != null) {
      if (getCheckBox() != null) {
        if (AlbumViewerFragment.isInEditMode) {
          getCheckBox().setVisibility(VISIBLE);
          getCheckBox().setChecked(false);
        } else {
          getCheckBox().setVisibility(GONE);
        }
      }

      if (getMediaNameView() != null && mode == SortFilterMenu.ViewMode.LIST) {
        getMediaNameView().setText(R.string.loading);
        getMediaDateView().setVisibility(INVISIBLE);
        getMediaSizeView().setText("");
      }

      clearImageView();
    }
  }

  public void clearImageView() {
    if (getImageView() != null) {
      Drawable d = getImageView().getDrawable();
      // GIF drawables are recycled before being detached so their native frame buffers are
      // released.
      if (d instanceof GifDrawable) {
        ((GifDrawable) d).recycle();
      }
      getImageView().setImageDrawable(null);
    }
  }
}
