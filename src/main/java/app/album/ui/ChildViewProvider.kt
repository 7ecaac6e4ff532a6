package app.album.ui

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brivinor.lightspeed.R

/**
 * Finds, or else creates and adds, one child of an item view: kind 0 the thumbnail (R.id.imageView
 * where the view's layout has one), 1 the selection check box, 2 the video mark and 3 the synced
 * mark.
 */
class ChildViewProvider(
    private val context: Context,
    private val parent: MediaItemView,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val existing = parent.findViewById<View>(R.id.imageView)
                if (existing is ImageView) {
                    existing
                } else {
                    val image = ImageView(context)
                    image.id = R.id.imageView
                    image.scaleType = ImageView.ScaleType.CENTER_CROP
                    val source = parent.thumbParams
                    val params = ConstraintLayout.LayoutParams(
                        if (source.width == -1) 0 else source.width,
                        if (source.height == -1) 0 else source.height
                    )
                    params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    if (source.width == -1) params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    if (source.height == -1) params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    parent.addView(image, 0, params)
                    image
                }
            }
            1 -> {
                val box = CheckBox(context)
                box.isClickable = false
                box.isFocusable = false
                box.visibility = View.GONE
                val params = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                parent.addView(box, params)
                box
            }
            2 -> {
                val mark = ImageView(context)
                mark.setImageResource(android.R.drawable.ic_media_play)
                mark.visibility = View.GONE
                val params = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                val image = parent.imageView
                params.startToStart = image.id
                params.endToEnd = image.id
                params.topToTop = image.id
                params.bottomToBottom = image.id
                parent.addView(mark, params)
                mark
            }
            else -> {
                val mark = ImageView(context)
                mark.setImageResource(android.R.drawable.stat_notify_sync_noanim)
                mark.visibility = View.GONE
                val params = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                val image = parent.imageView
                params.endToEnd = image.id
                params.bottomToBottom = image.id
                parent.addView(mark, params)
                mark
            }
        }
    }
}
