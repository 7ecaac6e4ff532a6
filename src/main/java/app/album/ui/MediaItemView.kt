/*
 * Base grid cell that holds one media item with a thumbnail, a selection checkbox, a video overlay
 * and a sync icon. A caller sets a tag with setItemId; setItem then binds and starts a thumbnail
 * load only when that tag matches the id passed, so a recycled view doesn't show a stale item.
 * Thumbnail loads are queued on BackgroundExecutor from setItem, onLayout and onMeasure.
 * Subclasses override measureHeight, imageWidth, resetViews and bindItem to change sizing and
 * text.
 */
package app.album.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.io.BackgroundExecutor
import app.media3.ArtworkLoader
import app.media3.VaultMediaItem
import pl.droidsonroids.gif.GifDrawable
import java.util.concurrent.atomic.AtomicInteger

/** Overridden by subclasses to implement view-specific behavior. */
open class MediaItemView(context: Context, val inflater: LayoutInflater) :
    ConstraintLayout(context) {
  val imageView: ImageView by lazy { ChildViewProvider(context, this, 0).invoke() as ImageView }

  private val checkBox: CheckBox by lazy { ChildViewProvider(context, this, 1).invoke() as CheckBox }
  private val videoOverlay: ImageView by lazy { ChildViewProvider(context, this, 2).invoke() as ImageView }
  private val syncIcon: ImageView by lazy { ChildViewProvider(context, this, 3).invoke() as ImageView }
  private var lastMeasuredWidth = 0

  /**
   * Full resolution item to be rendered. A non-nullable item is not necessarily rendered because
   * [itemId] may be different.
   */
  @Volatile
  var item: VaultMediaItem? = null
    private set

  @JvmField val itemTag: AtomicInteger = AtomicInteger(-1)

  /**
   * Returns the identity hash of the AtomicInteger object, not the tag value it stores.
   */
  val itemId: Int
    get() = itemTag.hashCode()

  private var thumbLoading = false
  open val thumbParams: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(-1, -1)

  open val imageWidth: Int
    get() = imageView.width

  /**
   * The base returns the width spec unchanged, so onMeasure makes the cell square.
   */
  open fun measureHeight(measureSpec: Int): Int = measureSpec

  /**
   * A GifDrawable is recycled at most once, guarded by the isRecycled check, before it is
   * detached.
   */
  fun clearImage() {
    (imageView.drawable as? GifDrawable)?.run {
      if (!this.isRecycled) {
        this.recycle()
      }
    }
    imageView.setImageDrawable(null)
  }

  open fun resetViews() {
    if (checked) {
      checkBox.visibility = VISIBLE
      checkBox.isChecked = false
    } else {
      checkBox.visibility = GONE
    }
    clearImage()
  }

  open fun bindItem() {
    if (checked) {
      checkBox.visibility = VISIBLE
    } else {
      checkBox.visibility = GONE
    }
    videoOverlay.visibility = if (item!!.isVideo) VISIBLE else GONE
    // The sync icon is shown when isDirty() is false and hidden otherwise.
    if (!item!!.isDirty()) {
      syncIcon.visibility = VISIBLE
    } else {
      syncIcon.visibility = GONE
    }
  }

  fun setItem(item: VaultMediaItem?, itemId: Int) {
    // Switching to a different item drops the old image and resets the loading flag, so a fresh
    // thumbnail is requested.
    if (item != this.item) {
      clearImage()
      thumbLoading = false
      if (this.item != null && !this.item!!.isDirty()) syncIcon.visibility = GONE
    }
    this.item = item
    if (item != null && itemTag.get() == itemId) {
      this@MediaItemView.item = item
      bindItem()
      loadThumbnail()
      imageView.drawable?.setVisible(true, false)
    }
  }

  /** Enqueues a thumbnail load when no image is shown and a width is known. */
  fun loadThumbnail() {
    if (imageView.drawable != null) return
    // A load needs either a laid-out width or a known global thumbnailSize; otherwise onLayout
    // retries once the width is positive.
    if (imageView.width > 0 || ArtworkLoader.thumbnailSize != -1) {
      item?.let {
        thumbLoading = true
        BackgroundExecutor.instance.addREALTIMEPriorityTask(
            hashCode().toString(), ThumbnailLoadAction(0, this, it))
      }
    }
  }

  /**
   * Changing the value updates the checkbox and makes it visible, even when unchecking; assigning
   * the same value does nothing.
   */
  var checked = false
    set(value) {
      if (field != value) {
        field = value
        checkBox.isChecked = value
        checkBox.visibility = VISIBLE
      }
    }

  final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    super.onLayout(changed, l, t, r, b)
    if (!thumbLoading && imageView.width > 0 && item != null) {
      loadThumbnail()
    }
  }

  final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // The width spec is passed as the height spec, so subclasses derive height from the available
    // width.
    super.onMeasure(widthMeasureSpec, measureHeight(widthMeasureSpec))
    // A width change clears any GIF and queues a load task keyed by this view's hash code.
    if (lastMeasuredWidth != imageWidth) {
      lastMeasuredWidth = imageWidth
      // Force a reloading of the item via load task.
      if ((imageView.drawable as? GifDrawable) != null) {
        imageView.setImageDrawable(null)
      }
      item?.run {
        BackgroundExecutor.instance.addREALTIMEPriorityTask(
            this@MediaItemView.hashCode().toString(),
            ThumbnailLoadAction(1, this@MediaItemView, this),
        )
      }
    }
  }

  fun setItemId(itemId: Int) {
    itemTag.set(itemId)
  }
}
