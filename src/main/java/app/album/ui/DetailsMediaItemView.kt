/*
 * Details-style grid cell that shows a fixed-size thumbnail beside the item's name, date added and
 * formatted file size. Its height comes from a dimension cached once in the companion and shared
 * by every instance, and the thumbnail size comes from ServiceProvider values 8 and 9. bindItem
 * fills the text views after the base class has set the overlays, and resetViews restores
 * placeholder values before the view is reused.
 */
package app.album.ui

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.actioncenter.ServiceProvider
import com.brivinor.album.MediaItemViewTrash
import com.brivinor.lightspeed.R
import app.storage.DispatchingTask
import java.text.DateFormat

class DetailsMediaItemView(context: Context, inflater: LayoutInflater) :
    MediaItemView(context, inflater) {
  private val detailsThumbWidth: Int by lazy { (ServiceProvider<Any?>(8).invoke() as Number).toInt() }
  private val detailsThumbHeight: Int by lazy { (ServiceProvider<Any?>(9).invoke() as Number).toInt() }

  private val mediaNameView: TextView by lazy { AppSettings(this, 0).invoke() as TextView }
  private val mediaDateView: TextView by lazy { AppSettings(this, 1).invoke() as TextView }
  private val mediaSizeView: TextView by lazy { AppSettings(this, 2).invoke() as TextView }
  private val detailsPane: View by lazy { DispatchingTask(3, inflater, this).invoke() as View }

  /**
   * Overriding imageWidth makes the base onMeasure compare against the fixed thumbnail width, so a
   * reload is queued only when that value differs from the last one seen.
   */
  override val imageWidth: Int
    get() = detailsThumbWidth

  /**
   * The measure spec is ignored. The first call on any instance reads media_grid_list_height, and
   * every later call reuses the cached value.
   */
  override fun measureHeight(measureSpec: Int): Int {
    // Return a fixed height for the view.
    val context = context
    if (cachedMeasureSize == -1) {
      cachedMeasureSize = context.resources.getDimensionPixelSize(R.dimen.media_grid_list_height)
    }
    return MeasureSpec.makeMeasureSpec(cachedMeasureSize, MeasureSpec.EXACTLY)
  }

  override val thumbParams: ViewGroup.MarginLayoutParams
    get() = ViewGroup.MarginLayoutParams(detailsThumbWidth, detailsThumbHeight)

  override fun resetViews() {
    super.resetViews()
    mediaNameView.setText(R.string.app_name)
    mediaDateView.visibility = INVISIBLE
    mediaSizeView.text = ""
  }

  override fun bindItem() {
    super.bindItem()
    val mediaItem = item
    mediaNameView.text = mediaItem!!.displayName
    // dateAdded is treated as seconds and multiplied by 1000 for the formatter. A value of zero or
    // less hides the date, and INVISIBLE keeps its space in the layout.
    if (mediaItem.dateAdded > 0L) {
      mediaDateView.visibility = VISIBLE
      val dateFormat = com.brivinor.album.MediaItemViewTrash.Companion.getDateFormat(context)
      mediaDateView.text = dateFormat!!.format(mediaItem.dateAdded * 1000L)
    } else {
      mediaDateView.visibility = INVISIBLE
    }
    mediaSizeView.text = Formatter.formatFileSize(context, mediaItem.dataSize)
  }

  companion object {
    private val companion = MediaItemViewTrash.Companion

    private var cachedMeasureSize = -1
    private var dateFormat: DateFormat? = null

    /**
     * These helpers look up children inside detailsPane, so they fail with an exception if an id
     * is absent from that pane.
     */
    @JvmStatic
    fun findNameView(detailsMediaItemView: DetailsMediaItemView): TextView {
      return detailsMediaItemView.detailsPane.findViewById<View>(R.id.item_name) as TextView
    }

    @JvmStatic
    fun findDateView(detailsMediaItemView: DetailsMediaItemView): TextView {
      return detailsMediaItemView.detailsPane.findViewById<View>(R.id.item_day) as TextView
    }

    @JvmStatic
    fun findSizeView(detailsMediaItemView: DetailsMediaItemView): TextView {
      return detailsMediaItemView.detailsPane.findViewById<View>(R.id.item_size) as TextView
    }
  }
}
