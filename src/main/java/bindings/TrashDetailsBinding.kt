package bindings

import android.view.View

/**
 * The text views of a trash row (TrashMediaItemView): when the item was deleted, its name, the
 * folder it came from and its size. kind tells the layouts that share this holder apart.
 */
class TrashDetailsBinding(
    @JvmField val deletedView: View,
    @JvmField val nameView: View,
    @JvmField val pathView: View,
    @JvmField val sizeView: View,
    @JvmField val kind: Int,
)
