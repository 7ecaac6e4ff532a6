/*
 * A function object that loads a media item's artwork into the image view of a MediaItemView
 * through ArtworkLoader, passing the item's orientation along. The kind given at construction
 * picks the boolean flag: kind 0 passes false, and any other value passes true.
 */
package app.album.ui

import app.media3.ArtworkLoader
import app.media3.VaultMediaItem

class ThumbnailLoadAction : () -> Unit {
    val kind: Int
    val itemView: MediaItemView
    val mediaItem: VaultMediaItem
    override fun invoke() {
        when (this.kind) {
            0 -> {
                val imageView = this.itemView.imageView
                ArtworkLoader.loadImage(this.mediaItem, imageView, false, this.mediaItem.orientation)
                return Unit
            }
            else -> {
                val imageView2 = this.itemView.imageView
                ArtworkLoader.loadImage(this.mediaItem, imageView2, true, this.mediaItem.orientation)
                return Unit
            }
        }
    }

    constructor(kind: Int, itemView: MediaItemView, mediaItem: VaultMediaItem) : super() {
        this.kind = kind
        this.itemView = itemView
        this.mediaItem = mediaItem
    }
}
