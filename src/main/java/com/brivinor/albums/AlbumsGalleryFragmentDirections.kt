/*
 * Supplies the gallery-to-album-viewer navigation action with no arguments; the private
 * constructor leaves only the companion function usable.
 */
package com.brivinor.albums

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brivinor.lightspeed.R

class AlbumsGalleryFragmentDirections private constructor() {
  companion object {
    public fun actionAlbumsGalleryFragmentToAlbumViewerGalleryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_AlbumsGalleryFragment_to_AlbumViewerGalleryFragment)
  }
}
