package app.album.ui

import android.database.DataSetObserver
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.actioncenter.ServiceProvider
import app.camera.CameraInfo
import app.media3.ItemQuery
import app.media3.MediaManager
import app.media3.MediaQuery
import app.media3.MediaType
import app.media3.VaultMediaItem
import app.pin.FunctionObserver
import app.storage2.StorageVolumeInfo

open class AlbumViewerViewModel : ViewModel() {
    /**
     * The LiveData is created on the first read of albumsLiveData.
     */
    val albumsLiveDataLazy: Lazy<MutableLiveData<StorageVolumeInfo>> = lazy(ServiceProvider(6))
    val sortSelection: MutableLiveData<CameraInfo> = MutableLiveData<CameraInfo>(CameraInfo(-1))
    val sortComparator: MutableLiveData<Comparator<in VaultMediaItem>> = MutableLiveData<Comparator<in VaultMediaItem>>(MediaManager.nameSorter)
    val mediaTypeFilter: MutableLiveData<MediaType> = MutableLiveData<MediaType>(MediaType.MEDIA)
    val albumsMediator: MediatorLiveData<ItemQuery> = MediatorLiveData()
    val visibleIndex: MutableLiveData<Int> = MutableLiveData<Int>(0)
    val selectedAlbumLiveData: MutableLiveData<VaultMediaItem?> = MutableLiveData<VaultMediaItem?>(null)

    /**
     * Invoked after an item and its position have been set.
     */
    var emptyCallback: () -> Any? = ServiceProvider(4)

    init {
        MutableLiveData(false)
        // Each source calls a ViewModelChangeLambda with its own kind. MediatorLiveData observes
        // sources only while it has active observers.
        albumsMediator.addSource(
            sortSelection,
            FunctionObserver(
                ViewModelChangeLambda(this, 0), 0
            )
        )
        // Reading albumsLiveData here creates the lazy value. albumsLiveDataLazy is declared above
        // this block, so it is already set.
        albumsMediator.addSource(
            albumsLiveData,
            FunctionObserver(
                ViewModelChangeLambda(this, 1), 0
            )
        )
        albumsMediator.addSource(
            sortComparator,
            FunctionObserver(
                ViewModelChangeLambda(this, 2), 0
            )
        )
        albumsMediator.addSource(
            mediaTypeFilter,
            FunctionObserver(
                ViewModelChangeLambda(this, 3), 0
            )
        )
    }

    val albumsLiveData: MutableLiveData<StorageVolumeInfo>
        get() = albumsLiveDataLazy.value

    /**
     * Builds a [MediaQuery] from the current sort, album, comparator and type values
     * and sets the result of [MediaManager.queryMedia] on [albumsMediator].
     */
    fun refreshAlbums() {
        // This throws if sortSelection, albumsLiveData or mediaTypeFilter holds null.
        // sortComparator may be null.
        val sort = sortSelection.value!!.id
        val query = MediaQuery(sort)
        query.sortState = albumsLiveData.value!!
        query.sortOrder = sortComparator.value
        query.type = mediaTypeFilter.value!!
        query.trashed = false
        val info = MediaManager.queryMedia(query)
        // The media cache refills the list in place (after a delete or a move); it is set again
        // then, so that the viewer's empty-album step sees it.
        info.registerObserver(object : DataSetObserver() {
            override fun onChanged() { if (albumsMediator.value === info) albumsMediator.postValue(info) }
        })
        // This sets the result directly, alongside the updates that come from the mediator's
        // sources.
        albumsMediator.setValue(info)
    }
}
