/*
 * Returns the view model store, default creation extras or default provider factory of
 * fragment.S(), chosen by kind. Kinds 0 and 3 give the store, 1 and 4 the extras, and 2 or any
 * other value the factory.
 */
package app.album.ui

import com.brivinor.album.AlbumViewerFragment
import kotlin.jvm.internal.Lambda

class ViewModelOwnerLambda(private val fragment: AlbumViewerFragment, private val kind: Int): Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return when(kind){
            0 -> fragment.S().viewModelStore
            1 -> fragment.S().defaultViewModelCreationExtras
            2 -> fragment.S().defaultViewModelProviderFactory
            3 -> fragment.S().viewModelStore
            4 -> fragment.S().defaultViewModelCreationExtras
            else -> fragment.S().defaultViewModelProviderFactory
        }
    }
}
