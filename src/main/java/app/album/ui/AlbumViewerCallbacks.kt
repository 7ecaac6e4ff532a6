package app.album.ui

import android.util.Log
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.media3.ItemQuery
import app.storage2.StorageVolumeInfo
import com.brivinor.album.AlbumViewerFragment

/**
 * Callbacks of [AlbumViewerFragment]: [kind] 0 takes the selected album,
 * any other value takes the album's item list.
 */
class AlbumViewerCallbacks(private val fragment: AlbumViewerFragment, private val kind: Int) : (Any?) -> Any {
    /**
     * Handles the value passed for this [kind].
     *
     * @param value the selected album or the album's item list.
     */
    override fun invoke(value: Any?): Any {
        when(kind){
            0 -> {
                val album = value as StorageVolumeInfo
                // The album label becomes sortLabel. The title is refreshed only when u() returns
                // true.
                fragment.sortLabel = album.getLabel()
                if(fragment.isAdded) fragment.updateTitle()
            }
            else -> {
                // A null list is ignored, so the adapter keeps its previous items.
                val items = value as ItemQuery?
                if (items != null) {
                    fragment.adapter.setGalleryList(items)

                    // An empty album leaves the screen. If navigation throws
                    // IllegalStateException, a back press is tried, which does nothing when the
                    // fragment has no activity.
                    if (items.size == 0) {
                        try {
                            NavHostFragment.findNavController(fragment).navigateUp()
                        } catch (e: IllegalStateException) {
                            Log.w(TAG, "Navigation issue in onAlbumEmpty", e)
                            fragment.activity?.onBackPressed()
                        }
                    } else {
                        // Only a non-empty list hides the empty view.
                        fragment.binding!!.emptyView.visibility = View.GONE
                    }
                }
            }
        }
        return Unit
    }

    companion object {
        private const val TAG = "AlbumViewerFragment"
    }
}
