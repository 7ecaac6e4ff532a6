package app.album.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A plain holder for an item view that binds itself.
 */
class FallbackViewHolder(view: View) : RecyclerView.ViewHolder(view)
