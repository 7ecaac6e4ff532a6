package com.brivinor.album

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.brivinor.lightspeed.R
import com.brivinor.views.ScalableRecyclerView

/**
 * The views of the album screen (layout fragment_album_viewer).
 */
class AlbumViewerBinding(
    @JvmField val root: RelativeLayout,
    @JvmField val recyclerView: ScalableRecyclerView,
    @JvmField val emptyView: TextView,
    @JvmField val sortFilterMenu: SortFilterMenu,
) {
    companion object {
        /**
         * Names the first required view that is missing, as the other bindings of the app do.
         */
        @JvmStatic
        fun bind(view: View): AlbumViewerBinding {
            val recyclerView = ViewBindings.findChildViewById<ScalableRecyclerView>(view, R.id.recycler_view)
            val emptyView = ViewBindings.findChildViewById<TextView>(view, R.id.empty_view)
            val menu = ViewBindings.findChildViewById<SortFilterMenu>(view, R.id.sort_filter_menu)
            val missing = when {
                recyclerView == null -> R.id.recycler_view
                emptyView == null -> R.id.empty_view
                menu == null -> R.id.sort_filter_menu
                else -> return AlbumViewerBinding(view as RelativeLayout, recyclerView, emptyView, menu)
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missing))
        }
    }
}
