/*
 * Adapts the shared albums screen for the gallery. The view model comes from CaptureSession, given
 * the hosting activity's view model store, factory and creation extras. Menus come from an
 * EmptyMenuProvider, and opening an album uses the gallery viewer action. Once the base class has
 * built the view, the empty state keeps only its title, set to the no-gallery-images text. The
 * action bar's primary label reads the gallery string.
 */
package com.brivinor.albums

import albumsui.AlbumsViewModel
import albumsui.AlbumsViewModelBase
import app.albums.view.EmptyMenuProvider
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.NavDirections
import com.brivinor.lightspeed.R
import mainui.ActionBarDefaults
import menus.MenuCallbacks
import viewmodels.CaptureSession
import widgets.EmptyStateViews

class AlbumsGalleryFragment : AlbumsFragment() {

    private val viewModelDelegate = CaptureSession(
        AlbumsViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory },
        { requireActivity().defaultViewModelCreationExtras }
    )

    private val galleryNavDirections: NavDirections = AlbumsGalleryFragmentDirections.actionAlbumsGalleryFragmentToAlbumViewerGalleryFragment()
    /**
     * Returned by menuProvider; it holds menu callbacks, not a factory.
     */
    private val viewModelFactory: MenuCallbacks = EmptyMenuProvider()

    override val albumsViewModel: AlbumsViewModelBase
        get() = viewModelDelegate.value

    override val menuProvider: MenuCallbacks get() = viewModelFactory
    override val albumViewerAction: NavDirections get() = galleryNavDirections

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The casts assume the base view's empty state holds a TextView title and message and a
        // Button.
        val vb = views.emptyState as EmptyStateViews
        (vb.title as TextView).setText(R.string.no_gallery_images)
        (vb.button as Button).visibility = 8
        (vb.message as TextView).visibility = 8
    }

    override fun setupActionButton() {
        // Copies the shared action bar defaults, changing only the primary label.
        cameraStateLazy.value.actionBar.l(ActionBarDefaults.config.copy(primaryLabel = getString(R.string.gallery)))
    }
}
