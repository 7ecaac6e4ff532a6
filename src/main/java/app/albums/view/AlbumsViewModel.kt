package app.albums.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.media3.MediaManager
import app.media3.SafeItemList
import app.storage2.StorageVolumeInfo
import albums.data.AlbumsRequest
import albums.model.AlbumsSelection

/**
 * The albums of one collection (a vault, or -1 for the device gallery), shared by the albums
 * screen and the album viewer it opens.
 */
open class AlbumsViewModel(val collectionId: Int) : ViewModel() {
    /**
     * The album list; it fills in the background and tells its observable when it changes.
     */
    val collectionViews: MutableLiveData<SafeItemList> = MutableLiveData(MediaManager.openAlbum(collectionId))

    /**
     * The album tapped in the list, which the album viewer shows.
     */
    val selectedAlbum: MutableLiveData<StorageVolumeInfo> = MutableLiveData()

    /**
     * Set when items were unhidden from a collection; the albums screen then reloads its albums.
     */
    val unhide: MutableLiveData<AlbumsSelection> = MutableLiveData()

    private val selection: MutableLiveData<AlbumsSelection> = MutableLiveData(AlbumsSelection(collectionId))

    val request: MutableLiveData<AlbumsRequest> = MutableLiveData(AlbumsRequest(collectionId))

    /**
     * A one-off event the albums screen has not handled yet; cleared once it is.
     */
    val pendingEvent: MutableLiveData<Any?> = MutableLiveData()

    fun selection(): MutableLiveData<AlbumsSelection> = selection

    /**
     * Lists the albums again for the collection of the latest request, so that the album list
     * follows items that left or entered the vault.
     */
    fun reload() {
        val type = request.value?.type ?: collectionId
        collectionViews.value = MediaManager.openAlbum(type)
        MediaManager.reloadAlbums()
    }
}
