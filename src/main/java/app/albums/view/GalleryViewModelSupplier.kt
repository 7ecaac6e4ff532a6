/*
 * Supplies the gallery fragment's activity-scoped ViewModelStore for mode 0, its default creation
 * extras for 1, and its default factory for any other mode, each read when invoked.
 */
package app.albums.view

import com.brivinor.albums.AlbumsGalleryFragment

class GalleryViewModelSupplier(private val fragment: AlbumsGalleryFragment, private val mode: Int) : () -> Any {
    override fun invoke(): Any {
        return when (mode) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
