/*
 * Shows a swipeable Compose pager over the media of the album selected in the activity-scoped
 * AlbumViewerViewModel. onCreate attaches that shared list to the fragment's own
 * MediaPagerViewModel and sets the start position. onCreateView renders MediaPagerScreenRoot from
 * the view model's uiState. onViewCreated ties the toolbar, menu, back handling, album changes and
 * window insets to the view lifecycle. Tapping the toolbar title stores the current item as the
 * album thumbnail and persists it, and showFileInfoDialog builds a details dialog for one item.
 * Subclasses swap the menu provider and the slideshow settings route.
 */
package com.brivinor.media.pager

import app.storage2.AlbumThumbnailCache
import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.MenuProvider
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.work.impl.b_2
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R
import com.brivinor.main.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import app.events.EventDispatcher
import app.hilt.fragments.HiltFragmentBase
import app.fileops.FileUtils
import helpers.clearViewModelHelper
import kotlinx.coroutines.launch
import app.media3.MediaManager
import app.media3.VaultMediaItem
import app.albums.view.AlbumsMenuProvider
import player.PremiumStore
import app.album.ui.AlbumViewerViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

@AndroidEntryPoint
open class MediaPagerComposeFragment : HiltFragmentBase(5) {

    /**
     * Activity-scoped, so the pager reads the same album list and selected album as the screen
     * that opened it.
     */
    private val sharedViewModel: AlbumViewerViewModel by activityViewModels()
    /**
     * Built with the fragment and returned by getMenuProvider unless a subclass overrides it.
     */
    private val menuProvider: AlbumsMenuProvider = AlbumsMenuProvider(2, this)
    /**
     * Fragment-scoped and kept across configuration changes, which lets onCreate reuse an already
     * attached list.
     */
    val mediaViewModel: MediaPagerViewModel by viewModels()

    @Inject
    lateinit var eventDispatcher: EventDispatcher

    @Inject
    lateinit var vaultLocation: VaultLocation

    @Inject
    lateinit var premiumStore: PremiumStore

    companion object {
        const val DEFAULT_POSITION = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read the start position argument
        val position = arguments?.getInt("ARG_POSITION", 0) ?: 0

        // The list is wired up only when it was never attached or has no value. When the view
        // model kept a loaded list, only the position changes.
        if (!mediaViewModel.isMediaListInitialized || mediaViewModel.mediaList.value == null) {
            // Initial load
             val mediaListLiveData = sharedViewModel.albumsMediator
             mediaViewModel.mediaList = mediaListLiveData
             // observeForever is not bound to any lifecycle, so mediaListListener stays attached
             // until it is removed explicitly.
             mediaViewModel.mediaList.observeForever(mediaViewModel.mediaListListener)
             // The data set observer is registered only if the mediator already holds a value at
             // this point.
             mediaListLiveData.value?.let { mediaViewModel.registerDataSetObserver(it) }
             // The position is set before updateMediaIfReady so that the first update starts at
             // the requested item.
             mediaViewModel.setCurrentPosition(position)
             mediaViewModel.updateMediaIfReady()
        } else {
            mediaViewModel.setCurrentPosition(position)
        }

        // Seeds the collection type from the album already loaded. The observer in onViewCreated
        // tracks later changes.
        val currentCollection = sharedViewModel.albumsLiveData.value
        if (currentCollection != null) {
            mediaViewModel.setCollection(currentCollection.type)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The ComposeView fills its container and is the fragment's whole view.
        val composeView = ComposeView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setContent {
                // collectAsState recomposes the screen on each uiState emission.
                val state by mediaViewModel.uiState.collectAsState()
                MediaPagerScreenRoot(
                    uiState = state,
                    viewModel = mediaViewModel,
                    settings = vaultLocation,
                    fragmentContext = this@MediaPagerComposeFragment
                )
            }
        }
        return composeView
    }

    override fun onResume() {
        super.onResume()
        clearViewModelHelper(activity)
    }

    override fun onPause() {
        super.onPause()
        clearViewModelHelper(activity)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Register menu provider for resuming FragmentActivity.
        val lifecycleOwner = viewLifecycleOwner
        // Because the provider is bound to viewLifecycleOwner at RESUMED, its menu items show only
        // while the view is resumed and are dropped when the view is destroyed.
        requireActivity().addMenuProvider(
            getMenuProvider(), viewLifecycleOwner, Lifecycle.State.RESUMED)

        // Keep the toolbar subtitle on the current item's name.
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs on every uiState emission and stops when the view is destroyed. It reads
            // currentItem from the view model, not from the emitted state, and does nothing when
            // the host is not MainActivity or there is no current item.
            mediaViewModel.uiState.collect {
                val host = activity as? MainActivity
                val item = mediaViewModel.currentItem
                if (host != null && item != null) {
                    host.toolbarViewModel.subtitle = item.displayName
                }
            }
        }

        // Observe changes in selected collection.
        val collectionLiveData = sharedViewModel.albumsLiveData
        // Bound to the view lifecycle. A null album leaves the collection type unchanged.
        collectionLiveData.observe(lifecycleOwner) { album ->
            if (album != null) {
                mediaViewModel.setCollection(album.type)
            }
        }

        // Handle the system `back` button events.
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(viewLifecycleOwner) {
                // Back pops to the previous destination. The callback is removed with the view
                // lifecycle.
                findNavController().navigateUp()
            }

        // Set toolbar subtitle to current file.
        val activity = activity
        // Sets the title and subtitle right away. Unlike the safe cast in the collector above,
        // these casts require the host to be MainActivity.
        if (activity != null) {
            val item = mediaViewModel.currentItem
            if (item != null) {
                val displayName = item.displayName
                if (getActivity() != null) {
                    (getActivity() as MainActivity).toolbarViewModel.subtitle = displayName
                }
            }
            // Set toolbar title to album name.
            val sortedList = sharedViewModel.albumsLiveData.value
            if (sortedList != null) {
                (activity as MainActivity)
                    .toolbarViewModel
                    .setTitle(sortedList.getLabel())
            }
            (activity as MainActivity).toolbarViewModel.setTitleOnClickListener {
                // Tapping the toolbar title makes the current item the album thumbnail.
                cacheAlbumThumbnail()
            }
        }

        // Shared callback for layout and system UI changes.
        val onSystemUiChanged: () -> Unit = {
            mediaViewModel.updateUi()
        }

        // Run when the view tree is laid out.
        val vto = view.viewTreeObserver
        if (vto != null) {
            // A one-shot listener: at the first layout pass it removes itself and refreshes the UI
            // once.
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Remove the listener so this cannot be called again.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    onSystemUiChanged()
                }
            })
        }

        // Handle the Ui when the system visibility changes
        val sdkInt = Build.VERSION.SDK_INT
        // Below API 30 the system UI visibility listener drives the refresh. From API 30 on, an
        // insets listener does, and it passes the insets through untouched.
        if (sdkInt < Build.VERSION_CODES.R) {
            view.setOnSystemUiVisibilityChangeListener { onSystemUiChanged() }
        } else {
            view.setOnApplyWindowInsetsListener { _, insets ->
                onSystemUiChanged()
                insets
            }
        }

        // To show all Ui below
        if (sdkInt >= Build.VERSION_CODES.R) {
            // On API 30 and up this listener replaces the one set just above, so inset changes run
            // through this block instead.
            requireActivity().enableEdgeToEdge()
            view.setOnApplyWindowInsetsListener { _, windowInsets ->
                val insets = windowInsets.getInsets(
                    WindowInsets.Type.systemBars() or
                            WindowInsets.Type.displayCutout(),
                )

                // Only the left and bottom margins follow the system bar and cutout insets, and
                // top and right are forced to 0. For example, a 48 px bottom bar and no side
                // insets give bottomMargin 48 and leftMargin 0.
                view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    leftMargin = insets.left
                    bottomMargin = insets.bottom
                    rightMargin = 0
                    topMargin = 0
                }
                onSystemUiChanged()

                // Returning CONSUMED stops the insets from reaching child views.
                WindowInsets.CONSUMED
            }
            // fitsSystemWindows is cleared so the view does not also pad itself for the bars, on
            // top of the margins.
            view.fitsSystemWindows = false
        }

        // Let the view apply the window insets itself.
        if (sdkInt < Build.VERSION_CODES.R) {
            // A view holds only one insets listener. Below API 30 none is set above, so this one
            // is the one in effect.
            view.setOnApplyWindowInsetsListener { _, insets ->
                view.onApplyWindowInsets(insets)
            }
        }
    }

    /**
     * An open hook: MediaPagerGalleryComposeFragment returns its own provider, and onViewCreated
     * registers whichever one this returns.
     */
    open fun getMenuProvider(): MenuProvider {
        return menuProvider
    }

    /**
     * Does nothing when there is no current item, no selected album, or no thumbnail map.
     */
    fun cacheAlbumThumbnail() {
        val currentItem = mediaViewModel.currentItem
        if (currentItem != null) {
            val currentCollection = sharedViewModel.albumsLiveData.value
            if (currentCollection != null) {
                // Check if we are inside an explorer, we must set the thumbnail differently
                if (mediaViewModel.isCurrentItemInFolder) {
                    AlbumThumbnailCache.setFolderThumbnail(currentItem.collection, currentCollection.type)
                    return
                }

                val collectionId = currentCollection.type
                val itemId = currentItem.collection
                // The map is keyed by the item's collection, then by the album's bucket id. The value
                // is a file path or name.
                val itemByCollection = AlbumThumbnailCache.thumbnailsByCollection

                if (itemByCollection != null) {
                    // The inner map is created on first use for this item collection and put back
                    // into the outer map.
                    var thumbnailsById = itemByCollection[itemId]
                    if (thumbnailsById == null) {
                        thumbnailsById = ConcurrentHashMap()
                        itemByCollection[itemId] = thumbnailsById
                    }
                    val file = currentItem.file
                    // When the item collection is -1, the full path is stored. Otherwise only the
                    // file name is stored: for /a/b/c.jpg that is "/a/b/c.jpg" versus "c.jpg". A
                    // null file throws.
                    if (itemId == -1) {
                        thumbnailsById[collectionId] = file!!.path
                    } else {
                        thumbnailsById[collectionId] = file!!.name
                    }
                    // The collection cache is reloaded before the albums, so the album reload sees
                    // the new thumbnail.
                    AlbumThumbnailCache.loadCollection(itemId)
                    MediaManager.reloadAlbums()

                    // persist this
                    val settings = AlbumThumbnailCache.settings!! as AppSettings
                    // The whole map is serialized again under "album_thumbnails", then the sync
                    // version is bumped.
                    settings.saveString("album_thumbnails",
                        AppSettings.serializeMap(itemByCollection))
                    settings.bumpSyncVersion()
                }
            }
        }
    }

    /**
     * Does nothing if the pager has no item list. A null item throws at the non-null assertion
     * below.
     */
    fun showFileInfoDialog(item: VaultMediaItem?) {
        val sortedList = mediaViewModel.uiState.value.items
        if (sortedList != null) {
            val size = sortedList.size
            // The position is shown one-based. For example, currentPosition 2 in 10 items gives "3
            // / 10".
            val title = "${(mediaViewModel.uiState.value.currentPosition + 1)} / $size"
            val context = requireActivity()
            val builder = b_2(context, item!!, title)
            val factory: LayoutInflater = LayoutInflater.from(context)
            @SuppressLint("InflateParams")
            val view: View = factory.inflate(R.layout.file_info_dialog, null)
            val nameTextView: TextView = view.findViewById(R.id.dialog_info_text_filename)
            val pathTextView: TextView = view.findViewById(R.id.dialog_info_text_file_path)
            val mimeTextView: TextView = view.findViewById(R.id.dialog_info_text_mime)
            val sizeTextView: TextView = view.findViewById(R.id.dialog_info_text_size)
            val createTextView: TextView = view.findViewById(R.id.dialog_info_text_date_added)
            val modificationTextView: TextView = view.findViewById(R.id.dialog_info_text_date_modified)
            val orientationTextView: TextView = view.findViewById(R.id.dialog_info_text_orientation)
            // A null originalFile throws here. An empty path leaves every field at its layout
            // default.
            val path = item.originalFile!!.path
            if (!TextUtils.isEmpty(path)) {
                // The file name is the text after the last '/'. For "/x/y.mp4" that is "y.mp4". A
                // path with no slash gives lastIndexOf -1, so substring(0) returns the whole path.
                val delimiterIndex = path!!.lastIndexOf("/")
                val filename = path.substring(delimiterIndex + 1)
                if (!TextUtils.isEmpty(filename)) {
                    nameTextView.text =
                        context.getString(R.string.dialog_info_filename, filename)
                }
                pathTextView.text = context.getString(R.string.dialog_info_file_path, path)
                // Extract the extension
                val suffix = FileUtils.getExtension(path)

                val map = MimeTypeMap.getSingleton()
                // MimeTypeMap returns null for unknown extensions.
                var mime = map.getMimeTypeFromExtension(suffix)

                // If the mime type could not be found, fall back to a wildcard type
                if (mime == null) {
                    mime = "*/$suffix"
                }

                if (!TextUtils.isEmpty(mime)) {
                    mimeTextView.text =
                        context.getString(R.string.dialog_info_mime, mime)
                }

                val size = item.dataSize
                // The byte count is turned into a size with units, using the application context
                // rather than the dialog's.
                val readableSize: String = Formatter.formatFileSize(App.context, size)
                if (!TextUtils.isEmpty(readableSize)) {
                    sizeTextView.text =
                        context.getString(R.string.dialog_info_size, readableSize)
                }
                @SuppressLint("SimpleDateFormat")
                val format = SimpleDateFormat("MMM dd, yyyy HH:mm")
                val date = Date(item.getDateAdded() * 1000) // * 1000 is to convert seconds to milliseconds
                var dateString = format.format(date)
                if (!TextUtils.isEmpty(dateString)) {
                    createTextView.text =
                        context.getString(R.string.dialog_info_date_added, dateString)
                }
                // The modified date is passed to Date without the seconds-to-milliseconds scaling
                // used for the added date.
                dateString = format.format(Date(item.getDateModified()))
                if (!TextUtils.isEmpty(dateString)) {
                    modificationTextView.text =
                        context.getString(R.string.dialog_info_date_modified, dateString)
                }
                val orientation = item.orientation
                // The orientation line is set without the emptiness check the other fields get.
                orientationTextView.text =
                    context.getString(R.string.dialog_info_orientation, orientation)
            }
            // The dialog title repeats the position text, for example "3 / 10".
            val dialog: Dialog? = AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok) { _, _ -> builder.q?.dismiss() }
                .create()
            builder.q = dialog
            dialog?.show()
        }
    }

    /**
     * An open hook. The gallery subclass overrides it with its own action id.
     */
    open fun navigateToSlideshowSettings() {

        // Open the slideshow settings
        findNavController().navigate(R.id.action_mediaFragment_to_slideshowSettingsFragment)
    }
}
