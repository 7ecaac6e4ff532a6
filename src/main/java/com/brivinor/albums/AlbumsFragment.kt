/*
 * Shows the album list screen, made of an empty-state panel, a progress bar and a scalable
 * recycler with fast scrolling, and can start photo or video capture. Its views are bound by hand
 * in onCreateView. onViewCreated then builds the recycler and registers an observer on the view
 * model's collection views, and onDestroyView removes that observer. The visibility of the empty
 * panel, progress bar and list comes from that collection's size and changed flag, and it is
 * worked out again on resume and on recycler setup. Capture creates a temp file, passes its
 * FileProvider URI in the intent and sends the result through one of two activity-result
 * launchers.
 */
package com.brivinor.albums

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import androidx.viewbinding.ViewBindings
import albums.data.AlbumsRequest
import app.actioncenter.CallbackObserver
import app.actioncenter.DisguiseNotice
import app.actioncenter.MugshotNotice
import app.actioncenter.PageRegistry
import app.actioncenter.SetPasswordNotice
import app.actioncenter.SyncNotice
import app.actioncenter.VideoPlayerNotice
import app.album.ui.AlbumViewerViewModel
import app.albums.view.AlbumsFabClickListener
import app.albums.view.AlbumsMenuProvider
import app.albums.view.AlbumsResultCallback
import app.albums.view.AlbumsViewModel
import app.bindings.EmptyStateBinding
import cleaner.CleanerSettings
import app.dispatch3.ViewActionListener
import app.events.EventDispatcher
import app.hilt.fragments.HiltFragmentBase
import app.navigation.NavigationHelper
import app.prefs.SwitchedLambda
import app.screen.NavStateHelper
import app.storage2.AlbumAdapter
import app.util.ActionBarDefaults
import app.main.CameraState
import app.wiring.FunctionWrapper
import com.google.android.gms.internal.ads.Lc_2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.brivinor.R
import com.brivinor.albums.actionbutton.VaultyActionButton
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.VaultNavDirections
import com.brivinor.main.MainActivity
import com.brivinor.views.ScalableRecyclerView
import dagger.hilt.android.AndroidEntryPoint
import me.zhanghai.android.fastscroll.FastScrollerBuilder
import me.zhanghai.android.fastscroll.RecyclerViewHelper
import requests.ContentCommitRequest
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject

@AndroidEntryPoint
open class AlbumsFragment : HiltFragmentBase(3) {
    private val mainViewModel: CameraState by activityViewModels()
    open val albumsViewModel: AlbumsViewModel by activityViewModels(factoryProducer = AlbumsFactory(this, 0))
    /**
     * Both launchers are registered while the fragment is constructed, because
     * registerForActivityResult must be called before the fragment is created; each result goes to
     * its own AlbumsResultCallback.
     */
    private val cameraLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), AlbumsResultCallback(this, 0))
    private val videoLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), AlbumsResultCallback(this, 1))
    private val albumViewerViewModel: AlbumViewerViewModel by activityViewModels()
    private val args: AlbumsFragmentArgs by navArgs()
    open val albumViewerAction: NavDirections = AlbumsFragmentDirections.actionAlbumsFragmentToAlbumViewerFragment()
    @Inject
    lateinit var eventDispatcher: EventDispatcher
    @Inject
    lateinit var settings: VaultLocation
    var adapter: AlbumAdapter? = null
    @Inject
    lateinit var cleanerSettings: CleanerSettings
    open val menuProvider: MenuProvider = AlbumsMenuProvider(0, this)
    lateinit var views: Lc_2
    /**
     * Holds the step that undoes the observer registration made in onViewCreated, so onDestroyView
     * detaches the observer from the same observable.
     */
    private var unregisterCollectionObserver: (() -> Unit)? = null

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first run the setup wizard is opened, but onCreate still goes on to register the
        // notices.
        if ((settings as AppSettings).isFirstRunWizard()) {
            NavigationHelper.navigate(this, VaultNavDirections.actionGlobalSetup())
        }
        // The companion flag makes the five notice pages register once per process rather than on
        // every fragment creation.
        if (!registered) {
            PageRegistry.register(SetPasswordNotice(requireContext()))
            PageRegistry.register(SyncNotice(requireContext()))
            PageRegistry.register(MugshotNotice(requireContext()))
            PageRegistry.register(DisguiseNotice(requireContext()))
            PageRegistry.register(VideoPlayerNotice(requireContext()))
            registered = true
        }
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent; the caller attaches the returned root.
        val inflate = inflater.inflate(R.layout.albums_fragment, null, false)
        // missingId and missingChildId track the lookup in progress, so the exception names the
        // view that is absent. Lookups go from empty to its title, summary and button, then to
        // recycler and then to progress. If only progress is absent, the throw below reports
        // R.id.progress; if empty itself is absent, the last throw reports R.id.empty.
        var missingId = R.id.empty
        val emptyBinding = ViewBindings.findChildViewById<View>(inflate, R.id.empty)
        if (emptyBinding != null) {
            var missingChildId = R.id.label_collection_empty_title
            val title = ViewBindings.findChildViewById<TextView>(emptyBinding, R.id.label_collection_empty_title)
            if (title != null) {
                missingChildId = R.id.label_collection_empty_summary
                val summary = ViewBindings.findChildViewById<TextView>(emptyBinding, R.id.label_collection_empty_summary)
                if (summary != null) {
                    missingChildId = R.id.button_empty_add_collection
                    val button = ViewBindings.findChildViewById<Button>(emptyBinding, R.id.button_empty_add_collection)
                    if (button != null) {
                        val emptyStateBinding = EmptyStateBinding(title, summary, button, emptyBinding as LinearLayout, 19)
                        val root = inflate as RelativeLayout
                        missingId = R.id.recycler
                        val recyclerView = ViewBindings.findChildViewById<ScalableRecyclerView>(inflate, R.id.recycler)
                        if (recyclerView != null) {
                            missingId = R.id.progress
                            val progress = ViewBindings.findChildViewById<ProgressBar>(inflate, R.id.progress)
                            if (progress != null) {
                                this.views = Lc_2(root, emptyStateBinding, recyclerView, progress)
                                return this.views.b as RelativeLayout
                            }
                        }
                        throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(missingId))
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: " + emptyBinding.resources.getResourceName(missingChildId))
        }
        throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(missingId))
    }

    final override fun onResume() {
        super.onResume()
        setupActionButton()
        updateEmptyState()
        NavStateHelper.onFragmentResumed(this, view)
        // Assumes the host is MainActivity with a support action bar; the bar is shown again on
        // every resume.
        val actionBar = (requireActivity() as MainActivity).supportActionBar
        actionBar!!.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The recycler and adapter are set up before the observer is registered, because
        // updateEmptyState reads the bound views.
        setupRecyclerView()
        val observable = this.albumsViewModel.collectionViews.value!!.observable
        val observer = CallbackObserver(2, this)
        observable.registerObserver(observer)
        this.unregisterCollectionObserver = { observable.unregisterObserver(observer) }
        // Notifying right after registering lets the registered observers, the new one included,
        // react to the current collection state without waiting for a change.
        this.albumsViewModel.collectionViews.value!!.observable.notifyChanged()
        this.albumsViewModel.unhide.observe(viewLifecycleOwner, FunctionWrapper(SwitchedLambda(8, this), 1))
        // Tied to the view lifecycle and RESUMED, so the menu items appear only while the screen
        // is resumed and the provider is removed when the view is destroyed.
        requireActivity().addMenuProvider(this.menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        // Nulled after use, so a later onDestroyView does not unregister again and the closure no
        // longer holds the observable.
        this.unregisterCollectionObserver?.invoke()
        this.unregisterCollectionObserver = null
        super.onDestroyView()
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Builds the fast scroller again and re-attaches the adapter; the existing adapter is
        // kept, because it is only created while null.
        setupRecyclerView()
    }

    fun setupRecyclerView() {
        val layoutHelper = FastScrollerBuilder(this.views.X as ScalableRecyclerView)
        layoutHelper.setViewHelper(RecyclerViewHelper(this.views.X as ScalableRecyclerView, null))
        layoutHelper.build()
        ((this.views.q as EmptyStateBinding).button as Button).setOnClickListener(ViewActionListener(12, this))
        updateEmptyState()
        val scalableRecyclerView = this.views.X as ScalableRecyclerView
        // The adapter is created once, and only while the fragment is attached. If activity is
        // null, it stays null and the recycler gets no adapter.
        if (this.adapter == null && activity != null) {
            this.adapter = AlbumAdapter(requireActivity(), ContentCommitRequest(23, this))
        }
        scalableRecyclerView.setAdapter(this.adapter)
        val activity = activity as AppCompatActivity?
        if (activity != null) {
            activity.registerForContextMenu(this.views.X as ScalableRecyclerView)
        }
    }

    fun updateEmptyState() {
        val safeItemList = this.albumsViewModel.collectionViews.value
        // A missing collection counts as empty and not changed. Empty and changed sets the empty
        // layout to 0 and the others to 8. Not changed sets the progress bar to 0 and the others
        // to 8. Non-empty and changed sets the list to 0 and the others to 8.
        val isEmpty: Boolean = (safeItemList?.size ?: 0) < 1
        val safeItemList2 = this.albumsViewModel.collectionViews.value
        val updated: Boolean = safeItemList2?.changed ?: false
        val binding = this.views
        ((binding.q as EmptyStateBinding).layout as LinearLayout).setVisibility(if (isEmpty && updated) 0 else 8)
        (binding.Y as ProgressBar).setVisibility(if (!updated) 0 else 8)
        (binding.X as ScalableRecyclerView).setVisibility(if (isEmpty || !updated) 8 else 0)
    }

    open fun setupActionButton() {
        this.mainViewModel.actionBarConfig.value = ActionBarDefaults.config.copy(title = getString(R.string.title_albums), subTitle = null)
        // Requires the activity layout to hold R.id.action_button. The gallery, photo and video
        // buttons get listeners keyed 0, 1 and 2.
        val actionButton = requireActivity().findViewById<VaultyActionButton>(R.id.action_button)!!
        actionButton.binding.galleryButton.setOnClickListener(AlbumsFabClickListener(this, actionButton, 0))
        actionButton.binding.photoButton.setOnClickListener(AlbumsFabClickListener(this, actionButton, 1))
        actionButton.binding.videoButton.setOnClickListener(AlbumsFabClickListener(this, actionButton, 2))
    }

    fun launchCapture(isPhoto: Boolean) {
        val intent = Intent(if (isPhoto) MediaStore.ACTION_IMAGE_CAPTURE else MediaStore.ACTION_VIDEO_CAPTURE)
        try {
            // If no file is returned, nothing is launched. Otherwise the capture app is given the
            // file's FileProvider URI under the output extra.
            val file: File? = createMediaFile(isPhoto)
            if (file != null) {
                val authority = requireContext().getString(R.string.fileprovider_authority)
                intent.putExtra("output", FileProvider.getUriForFile(requireActivity(), authority, file))
                intent.setFlags(3)
                if (isPhoto) {
                    this.cameraLauncher.launch(intent)
                } else {
                    intent.putExtra("android.intent.extra.videoQuality", 1)
                    this.videoLauncher.launch(intent)
                }
            }
        } catch (e: IOException) {
            // A file that cannot be created is only logged, and no capture starts.
            Log.e("AlbumsFragment", "Failed to create " + (if (isPhoto) "image" else "video") + " file", e)
        } catch (e: ActivityNotFoundException) {
            // Thrown by launch when no app handles the capture intent; the user sees the no-camera
            // toast.
            Toast.makeText(activity, getString(R.string.no_camera), Toast.LENGTH_LONG).show()
        }
    }

    @Throws(IOException::class)
    fun createMediaFile(isPhoto: Boolean): File? {
        // Example: a photo gets the prefix JPEG_, then the yyyyMMdd_HHmmss time, then an
        // underscore. createTempFile adds unique digits and .jpg, so two captures in the same
        // second still get distinct files. The format uses the default locale.
        val prefix = (if (isPhoto) "JPEG_" else "MP4_") + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
        val fileSuffix = if (isPhoto) ".jpg" else ".mp4"
        // The app's own external Pictures directory; if this is null, createTempFile falls back to
        // the system temp directory.
        val dir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(prefix, fileSuffix, dir)
    }

    /**
     * The album listing the screen shows: its type is the collection id.
     */
    fun albumsConfig(): AlbumsRequest = albumsViewModel.request.value ?: AlbumsRequest(albumsViewModel.collectionId)

    companion object {
        // Companion state, so it survives fragment recreation for the life of the process.
        private var registered = false
    }
}
