package app.dispatch3

import android.view.View
import app.navigation.NavigationHelper
import com.brivinor.albums.AlbumsFragment
import com.brivinor.albums.AlbumsFragmentDirections

/**
 * Button handler of several screens, selected by [kind].
 */
class ViewActionListener(private val kind: Int, private val target: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            // No album yet: the gallery opens to pick media to hide.
            12 -> NavigationHelper.navigate(target as AlbumsFragment, AlbumsFragmentDirections.actionAlbumsFragmentToGalleryNav())

            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
