/*
 * A RecyclerView adapter that shows the StorageVolumeInfo items from albums. Each cell is an
 * AlbumView inside a FrameLayout padded by the grid_spacing dimension. Binding gives the view its
 * item and a click listener, and recycling detaches the image and frees GIF memory. While albums
 * is null the count is 0, but getItemId and onBindViewHolder require it to be set.
 */
package app.storage2

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.album.ui.FallbackViewHolder
import app.album.ui.MultiClickListener
import app.media3.SafeItemList
import app.albums.view.AlbumItemView as AlbumView
import com.brivinor.lightspeed.R
import pl.droidsonroids.gif.GifDrawable
import recycler.ListAdapter2
import recycler.ViewHolder
import requests.ContentCommitRequest

class AlbumAdapter(val context: FragmentActivity, val clickListener: ContentCommitRequest) : ListAdapter2() {
    var albums: SafeItemList? = null
    val spacing: Int

    init {
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing)
        // Stable ids come from getItemId, which uses each item's type.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        val albums = this.albums
        return albums?.size ?: 0
    }

    override fun getItemId(i: Int): Long {
        val albums = this.albums
        val item = albums!!.get(i) as StorageVolumeInfo
        // The id is the item's type widened to Long, so type 3 gives id 3.
        return item.type.toLong()
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val albums = this.albums
        val item = albums!!.get(i) as StorageVolumeInfo?
        if (item == null) return

        val albumView: AlbumView
        run {
            val itemView = holder.itemView
            val frameLayout = itemView as FrameLayout
            // onCreateViewHolder adds exactly one child, the AlbumView, so index 0 is always it.
            val child = frameLayout.getChildAt(0)
            albumView = child as AlbumView
        }

        albumView.item = item
        // A new listener is made on each bind, so clicks report the item bound now and not one
        // from an earlier use of the holder.
        val listener = MultiClickListener(2, this, item)
        albumView.setOnClickListener(listener)
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): ViewHolder {
        val albumView = AlbumView(context, null, 0)

        val frameLayout: FrameLayout
        run {
            frameLayout = FrameLayout(context)
            val spacing = this.spacing
            // Padding only the right and bottom edges gives one spacing gap between neighbouring
            // cells in each direction.
            frameLayout.setPadding(0, 0, spacing, this.spacing)
            frameLayout.addView(albumView)
        }

        return FallbackViewHolder(frameLayout)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        val itemView = holder.itemView
        val frameLayout = itemView as FrameLayout
        val child = frameLayout.getChildAt(0)
        val albumView = child as AlbumView

        val drawable = albumView.drawable
        // The drawable is detached before recycling, so the view never draws a recycled GIF.
        albumView.setImageDrawable(null)
        if (drawable is GifDrawable) {
            val gif = drawable
            val recycled = gif.isRecycled
            // Recycling is skipped for a GIF that has already been recycled.
            if (!recycled) {
                gif.recycle()
            }
        }
    }
}
