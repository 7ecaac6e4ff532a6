package com.brivinor.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import app.album.ui.AlbumItemListener
import app.album.ui.AlbumViewerActions
import app.album.ui.AlbumViewerCallbacks
import app.album.ui.AlbumViewerClickListener
import app.album.ui.AlbumViewerMenuProvider
import app.album.ui.AlbumViewerViewModel
import app.album.ui.EditActionMode
import app.album.ui.MediaItemAdapter
import app.camera.CameraInfo
import app.events.EventDispatcher
import app.hilt.fragments.HiltFragmentBase
import app.media3.MediaManager
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.R
import com.brivinor.main.MainActivity

/**
 * One album: the grid of its photos and videos, with the sort and filter menu, selection through
 * an action mode (delete, hide or unhide, select all or none) and a tap that opens the pager at
 * the tapped item. The album comes from AlbumViewerViewModel.albumsLiveData, which the albums
 * screen sets before it navigates here; the grid shows the view model's albumsMediator list.
 */
open class AlbumViewerFragment : HiltFragmentBase(2), OnSortFilterListener {

    lateinit var eventDispatcher: EventDispatcher

    lateinit var vaultLocation: VaultLocation

    val settings: VaultLocation
        get() = vaultLocation

    val analytics: EventDispatcher
        get() = eventDispatcher

    /**
     * Shared with the pager, which shows the same list.
     */
    val viewModel: AlbumViewerViewModel by activityViewModels()

    var binding: AlbumViewerBinding? = null

    val adapter: MediaItemAdapter by lazy { AlbumViewerActions(this, 1).invoke() as MediaItemAdapter }

    private val itemListener = AlbumItemListener(this)

    /**
     * The adapter's tap handler: it opens the item, or toggles it while selecting.
     */
    val selectionObserver = itemListener

    /**
     * The adapter's long-press handler: it starts or extends the selection.
     */
    val emptyObserver = itemListener

    var selectionMode = false

    var actionMode: ActionMode? = null

    var sortLabel: String? = null

    var lastFirstVisible = -1

    var lastScrollTarget = -1

    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val menu = binding?.sortFilterMenu
            if (menu != null && menu.visibility == View.VISIBLE) {
                menu.hide()
            } else if (selectionMode) {
                finishSelection()
            } else {
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }

    /**
     * The collection this screen lists: the current vault. The gallery screen overrides it.
     */
    open fun collectionId(): Int = (settings as AppSettings).vaultId

    /**
     * The navigation action that opens the pager.
     */
    open fun pagerAction(): Int = R.id.action_albumViewerFragment_to_mediaFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.sortSelection.value = CameraInfo(collectionId())
        viewModel.mediaTypeFilter.value = (settings as AppSettings).mediaType
        applySort((settings as AppSettings).getSortOrder())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_album_viewer, container, false)
        binding = AlbumViewerBinding.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        binding.sortFilterMenu.setSortFilterListener(this)
        binding.sortFilterMenu.albumFragment = this
        binding.recyclerView.setLayoutMode((settings as AppSettings).getGalleryLayoutMode())
        binding.recyclerView.adapter = adapter
        // The selection's bottom toolbar: move, share and rename (AlbumViewerClickListener kinds 0, 3 and 4).
        mapOf(R.id.move to 0, R.id.share to 3, R.id.rename to 4).forEach { (id, kind) -> view.findViewById<View>(id).setOnClickListener(AlbumViewerClickListener(this, kind)) }
        // A tap on an item (outside selection) stores it and its position, then opens the pager.
        viewModel.emptyCallback = AlbumViewerActions(this, 3)
        val albumCallback = AlbumViewerCallbacks(this, 0)
        viewModel.albumsLiveData.observe(viewLifecycleOwner) { album ->
            if (album != null) {
                albumCallback.invoke(album)
            }
        }
        val listCallback = AlbumViewerCallbacks(this, 1)
        viewModel.albumsMediator.observe(viewLifecycleOwner) { items ->
            // A list made before the media cache has loaded is empty only for now: it fills in
            // place later, so it must not count as an empty album (which leaves the screen).
            if (items != null && items.isEmpty() && !items.hasMedia) {
                adapter.setGalleryList(items)
            } else {
                listCallback.invoke(items)
            }
        }
        requireActivity().addMenuProvider(AlbumViewerMenuProvider(this), viewLifecycleOwner, Lifecycle.State.RESUMED)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        if (lastFirstVisible >= 0) {
            binding.recyclerView.scrollToPosition(lastFirstVisible)
        }
    }

    override fun onResume() {
        super.onResume()
        updateTitle()
    }

    override fun onDestroyView() {
        actionMode?.finish()
        adapter.releaseGallery()
        binding = null
        super.onDestroyView()
    }

    fun updateTitle() {
        val host = activity as? MainActivity ?: return
        host.toolbarViewModel.setTitle(sortLabel ?: "")
        // Tapping the album's title opens or closes its sort and filter menu.
        host.toolbarViewModel.setTitleOnClickListener { AlbumViewerActions(this, 0)() }
    }

    /**
     * Enters selection mode with the action mode of EditActionMode; the hide item reads "unhide"
     * for vault items.
     */
    fun startSelection() {
        if (selectionMode) {
            return
        }
        selectionMode = true
        isInEditMode = true
        val first = adapter.getItem(0)
        val callback = EditActionMode(this, first != null && first.isInVault)
        actionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(callback)
        view?.findViewById<View>(R.id.bottom_toolbar)?.visibility = View.VISIBLE
        updateSelectAllState()
    }

    /**
     * Leaves selection mode (called when the action mode closes) and clears the selection.
     */
    fun exitSelectionMode() {
        selectionMode = false
        isInEditMode = false
        actionMode = null
        view?.findViewById<View>(R.id.bottom_toolbar)?.visibility = View.GONE
        adapter.clearSelection()
    }

    /**
     * Closes the action mode, which leaves selection mode.
     */
    fun finishSelection() {
        val mode = actionMode
        if (mode != null) {
            mode.finish()
        } else {
            exitSelectionMode()
        }
    }

    /**
     * Shows the number of selected items as the action mode's title.
     */
    fun updateSelectAllState() {
        val mode = actionMode ?: return
        mode.title = adapter.selectedItems.size.toString()
    }

    fun o(resId: Int): String = getString(resId)

    /**
     * True when items are selected; otherwise a hint is shown.
     */
    fun checkHasItems(): Boolean {
        if (adapter.selectedItems.isNotEmpty()) {
            return true
        }
        Toast.makeText(requireContext(), R.string.no_items_selected, Toast.LENGTH_SHORT).show()
        return false
    }

    fun openMediaPager(index: Int) {
        findNavController().navigate(pagerAction(), bundleOf("ARG_POSITION" to index))
    }

    /**
     * Sorts the album: date, size, type and name use MediaManager's comparators, and random the
     * shared mediaLock comparator, which keeps each item's random key across reloads.
     */
    fun applySort(sort: SortFilterMenu.SortType) {
        viewModel.sortComparator.value = when (sort) {
            SortFilterMenu.SortType.DATE -> MediaManager.dateSorter
            SortFilterMenu.SortType.SIZE -> MediaManager.sizeSorter
            SortFilterMenu.SortType.TYPE -> MediaManager.typeSorter
            SortFilterMenu.SortType.NAME -> MediaManager.nameSorter
            SortFilterMenu.SortType.RANDOM -> MediaManager.mediaLock
        }
    }

    override fun onFilterSortChanged(sort: SortFilterMenu.SortType, startsWith: String?) {
        applySort(sort)
    }

    companion object {
        /**
         * True while an album screen is selecting items; item views show their check boxes then.
         */
        @JvmField
        var isInEditMode = false
    }
}
