package app.album.ui

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.media3.VaultMediaItem
import com.google.android.material.snackbar.Snackbar
import app.navigation.NavigationHelper
import app.storage2.AlbumAdapter
import app.storage2.StorageVolumeInfo
import com.brivinor.album.AlbumViewerFragment
import com.brivinor.album.SortFilterMenu
import com.brivinor.albums.AlbumsFragment
import com.brivinor.di.settings.AppSettings

/**
 * Click listener shared by several views. [kind] selects the action,
 * [subject] and [argument] hold the values that action works on.
 */
class MultiClickListener(private val kind: Int, private val subject: Any, private val argument: Any) : View.OnClickListener {
    /**
     * Runs the action selected by [kind].
     *
     * @param v [View] that was clicked.
     */
    override fun onClick(v: View) {
        // kind 0 applies a sort radio, 1 runs the listener in argument and then calls a(1) on
        // subject, 2 opens an album, and any other value restores a list of items.
        when(kind){
            0 -> {
                (subject as SortFilterMenu).also { menu ->
                    val sort = argument as SortFilterMenu.SortType
                    val settings = menu.settings as AppSettings
                    // The sort is stored per vault: the key is "sort_string" followed by the vault
                    // suffix, and the value is the SortType name.
                    settings.saveString("sort_string" + settings.vaultSuffix(), sort.name)

                    // This throws if no listener is set, and the cast below fails unless the
                    // listener is an AlbumViewerFragment.
                    val listener = menu.sortFilterListener!!
                    val filter = (menu.settings as AppSettings).mediaType
                    (listener as AlbumViewerFragment).also {
                        it.applySort(sort)
                        it.viewModel.mediaTypeFilter.setValue(filter)
                    }
                }
            }
            1 -> {
                (subject as Snackbar).also {snackbar ->
                    (argument as View.OnClickListener).onClick(v)
                    snackbar.dismiss()
                }
            }
            2 -> {
                (subject as AlbumAdapter).also { context ->
                    val album = argument as StorageVolumeInfo
                    // This throws unless the adapter has a click listener whose fragment is an
                    // AlbumsFragment.
                    val fragment = context.clickListener!!.fragment as AlbumsFragment

                    ViewModelProvider(fragment.requireActivity())[AlbumViewerViewModel::class.java].also { viewModel ->
                        viewModel.albumsLiveData.setValue(album)
                        // The album is put on the album screen's view model before navigation starts.
                        NavigationHelper.navigate(fragment ,fragment.albumViewerAction)
                    }
                }
            }
            else -> {
                (subject as ArrayList<VaultMediaItem>).also {containers ->
                    val context: Context = argument as FragmentActivity
                    // Each item is restored through the activity's content resolver. The toast is
                    // shown once after the loop, even when the list is empty.
                    containers.forEach { container: VaultMediaItem -> container.restore(context.contentResolver) }
                    Toast.makeText(context, "Restored", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
