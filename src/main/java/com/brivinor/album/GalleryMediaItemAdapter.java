/*
 * Binds a MediaArrayList to a RecyclerView of MediaItemView cells and tracks which items the user
 * has selected. Changes reported through the list's DataSetObserver are posted to a Handler, so
 * the full refresh runs on that handler's looper. Each created cell is remembered by weak
 * reference so selection changes can update every live checkbox directly. Selected items keep
 * selection order with the newest last, which getLastSelection and selectRange rely on for range
 * selection.
 */
package com.brivinor.album;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import com.brivinor.media.MediaArrayList;
import com.brivinor.media.MediaItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GalleryMediaItemAdapter extends RecyclerView.Adapter {
  private final Runnable updateRunnable = this::notifyDataSetChanged;
  /**
   * Bound to the constructing thread's looper; both observer callbacks and setData post
   * notifyDataSetChanged through it.
   */
  private final Handler handler =  new Handler();
  private final Context context;
  private final OnMediaItemClickListener onItemClickListener;
  private final OnMediaItemLongClickListener onItemLongClickListener;
  private final AsyncLayoutInflater inflater;
  /**
   * Weak references let cells be collected while still letting cancelSelection and
   * updateCheckboxes reach those that remain.
   */
  private final ArrayList<WeakReference<MediaItemView>> activeViews = new ArrayList<>();
  private final ArrayList<MediaItem> selectedItems = new ArrayList<>();
  private DataSetObserver mObserver =
      new DataSetObserver() {
        @Override
        public void onChanged() {
          super.onChanged();
          handler.post(updateRunnable);
        }
  };
  private MediaArrayList mArrayList = null;
  private SortFilterMenu.ViewMode mode;

  public GalleryMediaItemAdapter(
      Context context, OnMediaItemClickListener onItemClickListener,
      OnMediaItemLongClickListener onItemLongClickListener,
      SortFilterMenu.ViewMode mode) {
    this.context = context;

    // Stable ids come from getItemId, which uses the hash of the item at each position.
    setHasStableIds(true);
    this.inflater = new AsyncLayoutInflater(context);
    this.onItemClickListener = onItemClickListener;
    this.onItemLongClickListener = onItemLongClickListener;
    this.mode = mode;
  }

  /**
   * Returns null when no list has been set or when the backing list throws
   * ArrayIndexOutOfBoundsException for the position.
   */
  public MediaItem getItem(int position) {
    try {
      if (mArrayList != null) {
        return mArrayList.get(position);
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      return null;
    }
    return null;
  }

  @Override
  public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
    ((MediaItemView) holder.itemView).clearImageView();
    super.onViewRecycled(holder);
  }

  public ArrayList<MediaItem> getSelectedItems() {
    return selectedItems;
  }

  public void cancelSelection() {
    selectedItems.clear();
    for (WeakReference<MediaItemView> reference : activeViews) {
      MediaItemView mediaItemView = reference.get();
      if (mediaItemView != null) {
        mediaItemView.setChecked(false);
      }
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    final MediaItemView mediaItemView = new MediaItemView(context, inflater, mode);
    activeViews.add(new WeakReference<>(mediaItemView));
    return new RecyclerView.ViewHolder(mediaItemView) {
    };
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    final MediaItemView itemView = (MediaItemView) holder.itemView;
    // A cell is rebound only when its stored id differs from the id for this position; the
    // position is stored as the cell's id before binding, and a missing item clears the cell's
    // views instead.
    if (itemView.getItemId() != getItemId(position)) {
      itemView.setItemId(position);
      final MediaItem item = getItem(position);
      if (item != null) {
        itemView.setItem(item, position, mode);
        itemView.setChecked(selectedItems.contains(item));

        itemView.setOnClickListener(view -> onItemClickListener.itemClicked(itemView, item));
        itemView.setOnLongClickListener(view -> onItemLongClickListener.itemLongClicked(itemView,
            item));
      } else {
        itemView.clearViews();
      }
    }
  }

  @Override
  public long getItemId(int position) {
    MediaItem item = null;
    try {
      item = getItem(position);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (item != null) {
      // Positions with no item report id 0.
      return item.hashCode();
    }
    return 0;
  }

  @Override
  public int getItemCount() {
    return mArrayList == null ? 0 : mArrayList.size();
  }

  public int indexOf(MediaItem currentItem) {
    return mArrayList.indexOf(currentItem);
  }

  public void setData(MediaArrayList mArrayList) {
    // Unregisters from the previous list so its changes stop refreshing this adapter, then
    // refreshes at once and again through the handler.
    if (this.mArrayList != null) {
      this.mArrayList.unregisterObserver(mObserver);
    }
    this.mArrayList = mArrayList;
    mArrayList.registerObserver(mObserver);
    notifyDataSetChanged();
    handler.post(updateRunnable);
  }

  public void toggleSelection(MediaItem item) {
    // Ensures item is at the end of the list if it's toggled on
    if (!selectedItems.remove(item)) {
      selectedItems.add(item);
    }
    updateCheckboxes();
  }

  private void updateCheckboxes() {
    for (WeakReference<MediaItemView> reference : activeViews) {
      MediaItemView mediaItemView = reference.get();
      if (mediaItemView != null) {
        mediaItemView.setChecked(selectedItems.contains(mediaItemView.getItem()));
      }
    }
  }

  public MediaItem getLastSelection() {
    if (selectedItems.size() > 0) {
      return selectedItems.get(selectedItems.size() - 1);
    } else {
      return null;
    }
  }

  /**
   * Selects every item between the two positions inclusive, in either order: start at index 5 and
   * end at index 2 selects indices 2 through 5, each moved to the end of the selection list.
   */
  public void selectRange(MediaItem start, MediaItem end) {
    int startIndex = mArrayList.indexOf(start);
    int endIndex = mArrayList.indexOf(end);
    int min = Math.min(startIndex, endIndex);
    int max = Math.max(startIndex, endIndex);

    for (int i = min; i <= max; i++) {
      MediaItem item = mArrayList.get(i);
      // Make sure item is at the end of list
      selectedItems.remove(item);
      selectedItems.add(item);
    }

    updateCheckboxes();
  }

  public void selectAll() {
    // Replaces any existing selection with every item in list order, so the last list item becomes
    // the last selection.
    selectedItems.clear();
    selectedItems.addAll(mArrayList);
    updateCheckboxes();
  }

  public void setViewMode(SortFilterMenu.ViewMode tempViewMode) {
    mode = tempViewMode;
  }

  public interface OnMediaItemClickListener {
    void itemClicked(MediaItemView view, MediaItem item);
  }

  public interface OnMediaItemLongClickListener {
    boolean itemLongClicked(MediaItemView view, MediaItem item);
  }
}
