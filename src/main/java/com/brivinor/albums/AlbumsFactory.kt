package com.brivinor.albums

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.albums.view.AlbumsViewModel

/**
 * Factory producer of the albums view model: kind 0 builds it for the collection named by the
 * fragment's collectionId argument (-1, the device gallery, when absent).
 */
class AlbumsFactory(private val fragment: AlbumsFragment, private val kind: Int) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val collectionId = fragment.arguments?.getInt("collectionId", -1) ?: -1
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AlbumsViewModel(collectionId) as T
        }
    }
}
