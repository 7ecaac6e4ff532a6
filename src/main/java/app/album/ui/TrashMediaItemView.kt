/*
 * Trash grid cell that inflates its own detail layout next to the thumbnail and shows the item's
 * name, original folder, deletion time and file size. The init block resolves each required child
 * and fails with the name of the first missing id. It then rewires constraints so the detail
 * container stretches from the image's right edge to the parent's right edge. Measured height and
 * thumbnail size are fixed dimensions, with the height cached once in the companion for all
 * instances.
 */
package app.album.ui

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import bindings.TrashDetailsBinding
import com.brivinor.album.MediaItemViewTrash
import com.brivinor.lightspeed.R
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewbinding.ViewBindings
import java.text.DateFormat

class TrashMediaItemView(context: Context, inflater: LayoutInflater) :
    MediaItemView(context, inflater) {

    private val detailsThumbWidth: Int by lazy { (DependencyProvider(context, 0).invoke() as Number).toInt() }
    private val detailsThumbHeight: Int by lazy { (DependencyProvider(context, 1).invoke() as Number).toInt() }

    private val binding: TrashDetailsBinding

    init {
        val view = inflater.inflate(R.layout.media_grid_item_view_vault_trash, this)

        // Resolves the required views, remembering which one is missing.
        var missingId = R.id.deleted_description
        var resolved: TrashDetailsBinding? = null
        val deletedView = ViewBindings.findChildViewById<View>(view, R.id.deleted_description) as TextView?
        if (deletedView != null) {
            view as ConstraintLayout
            missingId = R.id.item_name
            val nameView = ViewBindings.findChildViewById<View>(view, R.id.item_name) as TextView?
            if (nameView != null) {
                missingId = R.id.item_path
                val pathView = ViewBindings.findChildViewById<View>(view, R.id.item_path) as TextView?
                if (pathView != null) {
                    missingId = R.id.item_size
                    val sizeView = ViewBindings.findChildViewById<View>(view, R.id.item_size) as TextView?
                    if (sizeView != null) {
                        missingId = R.id.imageView
                        // imageView is only checked for presence and isn't stored in the binding.
                        if (ViewBindings.findChildViewById<View>(view, R.id.imageView) as AppCompatImageView? != null) {
                            resolved = TrashDetailsBinding(deletedView, nameView, pathView, sizeView, 20)
                        }
                    }
                }
            }
        }
        binding = resolved
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))

        val constraints = ConstraintSet()
        // Cloning this layout first keeps its existing constraints, so only the container's
        // horizontal constraints change.
        constraints.clone(this)

        // In ConstraintSet, 1 is LEFT, 2 is RIGHT and 0 is PARENT_ID, and a width of 0 means
        // match-constraint, so the container fills the space between the image and the parent.
        constraints.connect(R.id.trash_details_container, 1, imageView.id, 2)
        constraints.connect(R.id.trash_details_container, 2, 0, 2)
        constraints.constrainWidth(R.id.trash_details_container, 0)

        constraints.applyTo(this)
    }

    override val imageWidth: Int
        get() = detailsThumbWidth

    /**
     * The spec is ignored. The first call caches media_grid_details_height in the companion, and
     * all later calls reuse it.
     */
    override fun measureHeight(height: Int): Int {
        if (cachedMeasureSize == -1) {
            cachedMeasureSize = context.resources.getDimensionPixelSize(R.dimen.media_grid_details_height)
        }
        return View.MeasureSpec.makeMeasureSpec(cachedMeasureSize, View.MeasureSpec.EXACTLY)
    }

    override val thumbParams: ViewGroup.MarginLayoutParams
        get() = ViewGroup.MarginLayoutParams(detailsThumbWidth, detailsThumbHeight)

    override fun resetViews() {
        super.resetViews()
        (binding.nameView as TextView).setText(R.string.app_name)
        (binding.pathView as TextView).setText(R.string.app_name)
        (binding.deletedView as TextView).visibility = INVISIBLE
        (binding.sizeView as TextView).text = ""
    }

    override fun bindItem() {
        super.bindItem()
        val mediaItem = item!!

        (binding.nameView as TextView).text = mediaItem.displayName

        // Collection ids of 1000000 or more pick the secret-folder string. For example, collection
        // 1000005 shows trash_details_secret_folder and collection 42 shows trash_details_folder.
        val folderResource = if (mediaItem.collection >= 1000000) {
            R.string.trash_details_secret_folder
        } else {
            R.string.trash_details_folder
        }

        // originalFile may be null, in which case a null parent is passed to the format string.
        val sourcePath = mediaItem.originalFile?.parent
        (binding.pathView as TextView).text = context.getString(folderResource, sourcePath)

        // deletedAt is formatted as given, without the seconds-to-milliseconds step applied to
        // dateAdded elsewhere. A value of zero or less hides the line while keeping its space.
        if (mediaItem.deletedAt > 0L) {
            (binding.deletedView as TextView).visibility = VISIBLE
            (binding.deletedView as TextView).text = context.getString(
                R.string.deleted_description,
                companion.getDateFormat(context)!!.format(mediaItem.deletedAt),
                companion.getTimeFormat(context)!!.format(mediaItem.deletedAt)
            )
        } else {
            (binding.deletedView as TextView).visibility = INVISIBLE
        }

        (binding.sizeView as TextView).text = Formatter.formatFileSize(context, mediaItem.dataSize)
    }

    companion object {
        private var cachedMeasureSize = -1
        private var dateFormat: DateFormat? = null
        private var timeFormat: DateFormat? = null
        private val companion = MediaItemViewTrash.Companion
    }
}
