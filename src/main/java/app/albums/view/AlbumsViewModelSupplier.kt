/*
 * Returns part of the hosting activity's view-model setup, chosen by mode: 0, 3 and 5 give the
 * ViewModelStore, 1, 4 and 6 the creation extras, and any other value the default factory.
 */
package app.albums.view

import com.brivinor.albums.AlbumsFragment

class AlbumsViewModelSupplier(private val fragment: AlbumsFragment, private val mode: Int) : () -> Any {
    override fun invoke(): Any {
        return when (mode) {
            0, 3, 5 -> fragment.requireActivity().viewModelStore
            1, 4, 6 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
