/*
 * Shows a swipeable, full-screen pager over the media list held by zoomViewModel, with a lower
 * toolbar (edit, rotate, move, share, slideshow, backup indicator) and an options menu for info,
 * delete, unhide, set-as and album cover. onCreateView binds the views, onViewCreated wires the
 * click listeners and then calls setupPager, which creates the ZoomPagerAdapter once and attaches
 * pageChangeListener. The slideshow is driven by the companion's slideshowRunning and
 * lastInteractionTime: checkSlideshowTiming posts advanceSlide now or schedules it later, and
 * advanceSlide picks the next index with findNextIndex or findRandomIndex. Videos go through
 * prepareMediaPlayback, either to the internal viewer or to an external app guarded by a
 * SlideshowDelayGate that onResume checks. onPause clears slideshowRunning unless the current item
 * is a video.
 */
package com.brivinor.zoom

import ads.AdManager
import album.Album
import album.AlbumThumbnails
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.emoji2.text.k_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager
import com.wellenor.vaultyfree.R
import com.brivinor.data.ShareProvider
import com.brivinor.lightspeed.App
import com.brivinor.main.MainActivity
import databinding.FragmentZoomPagerBinding
import dialogs.FolderChooserDialog
import editor.EditClickListener
import files.FileTypes
import itemactions.ItemActions
import library.AlbumViewModel
import library.ViewMode
import listeners.AdapterCallback
import listeners.AdapterListener
import listeners.BackupClickListener
import listeners.ResumeSlideshowTask
import listeners.RotateClickListener
import listeners.ShareClickListener
import listeners.SlideshowClickListener
import media.MediaCache
import media.MediaItem
import media.MediaList
import media.ThumbnailLoader
import navigation.navigateSafely
import pager.GifLoopListener
import pager.ImagePagerFragment
import pager.MediaListChangeListener
import pager.SlideshowLongClickListener
import pager.ZoomPagerAdapter
import pl.droidsonroids.gif.GifDrawable
import refresh.RefreshTask
import settings.AppPreferences
import slideshow.SlideshowViewModel
import tasks.DeferredRefreshTask
import tasks.SetAsTask
import timing.DelayedTask
import tracking.TrackedActivity
import tracking.Tracker
import u3.j0_2
import u3.m0_2
import viewer.MoveClickListener
import viewer.TitleClickListener
import viewer.ZoomViewModel
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

/**
 * Zoom Fragment
 */
open class ZoomPagerFragment : Fragment() {

    /**
     * Obtained with activityViewModels, so these three view models are scoped to the host activity
     * and shared with the other fragments on it; the media list, position, album and initial item
     * are all read from zoomViewModel.
     */
    val albumViewModel: AlbumViewModel by activityViewModels()
    val zoomViewModel: ZoomViewModel by activityViewModels()
    val slideshowViewModel: SlideshowViewModel by activityViewModels()
    /**
     * Destination used by prepareMediaPlayback when videos play internally; open so a subclass can
     * point it elsewhere.
     */
    open val videoViewerAction: p4.s_2 = p4.a_2(R.id.action_zoomPagerFragment_to_videoViewerFragment)

    /**
     * Assigned only in onCreateView, after every required child view is found; most methods
     * dereference it with !!, so they must only run while the view exists.
     */
    var binding: FragmentZoomPagerBinding? = null

    val supportActionBar: f.a_2?
        get() = hostActivity?.F()
    /**
     * The cast yields null when the fragment is detached, but a non-null activity of another type
     * throws ClassCastException.
     */
    val hostActivity: f.i_2?
        get() {
            return activity as f.i_2?
        }

    /**
     * Reloaded from AppPreferences.shuffleSlideshow in each onResume; selects findRandomIndex over
     * findNextIndex.
     */
    var shuffleEnabled = false
    /**
     * Index of the last random pick; -1 means no pick has been made yet, which forces
     * findRandomIndex to draw a fresh one.
     */
    var lastRandomIndex = -1

    var pageLoadCount = 0

    // SLIDESHOW
    var slideshowTimer: ImagePagerFragment.PlaybackGate? = null
    /**
     * Milliseconds the slideshow waits after lastInteractionTime before advancing; with 0 the
     * interval counts as elapsed on every check.
     */
    var slideIntervalMillis = 0
    /**
     * Read from "play_videos_in_slideshow" in onResume; when this and hideVideoPages are both
     * false, the index finders skip video items.
     */
    var playVideosInSlideshow = false
    var hideVideoPages = false
    /**
     * Released and cleared in onPause.
     */
    var wakeLock: PowerManager.WakeLock? = null
    /**
     * -1 means no thumbnail preload is pending; showCurrentItem stores the current item's id here,
     * and checkSlideshowTiming will not advance while that id equals the current item's id.
     */
    val pendingMediaId = AtomicInteger(-1)

    /**
     * Run synchronously right after a delete to refresh the controls.
     */
    val refreshControlsTask: Runnable = RefreshTask(this, 1)
    /**
     * Posted with a 600 ms delay from onAttach when an existing adapter receives the media list
     * again.
     */
    val delayedRefreshTask: Runnable = DeferredRefreshTask(this, 5)

    // Clear the pending id once the thumbnail has loaded, then re-check the slideshow timing
    val thumbnailLoadCallback: (Bitmap) -> Unit = { _: Bitmap ->
        pendingMediaId.set(-1)
        checkSlideshowTiming()
    }

    /**
     * Attached to short gifs so the slideshow waits for a full loop
     */
    val gifLoopListener: nk.a_2 = GifLoopListener(this)

    /**
     * Volatile because getCurrentMediaItem, which reads it, is also called from the tracking
     * thread started in onPageSelected.
     */
    @Volatile
    var pagerAdapter: ZoomPagerAdapter? = null
    /**
     * One shared Runnable instance, so removeCallbacks in checkSlideshowTiming can cancel an
     * earlier postDelayed of the same task before it is rescheduled.
     */
    val slideshowAdvanceTask = Runnable {
        advanceSlide()
    }

    val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

        // Only the idle state counts: when a swipe settles, the interaction time is reset so the
        // slideshow interval restarts from the manual change, and the timing is re-checked.
        override fun onPageScrollStateChanged(i: Int) {
            if (i == ViewPager.SCROLL_STATE_IDLE) {
                markInteractionTime()
                checkSlideshowTiming()
            }
        }

        // Keeps the view model's position, initialMediaItem, options menu, subtitle and toolbar
        // buttons in step with the selected page.
        override fun onPageSelected(i: Int) {
            val bSlideshow: Boolean = slideshowRunning
            zoomViewModel.position.k(i)
            // initialMediaItem therefore follows the selection, which is why the info dialog in
            // onOptionsItemSelected shows the page currently on screen.
            initialMediaItem = pagerAdapter!!.getMediaItem(i)
            binding!!.pager.selectMediaItem(initialMediaItem, false)
            val activity: f.i_2? = hostActivity
            if (activity != null) {
                // UI updates are skipped once the activity is finishing, so nothing touches a
                // closing window.
                if (!activity.isFinishing) {
                    activity.invalidateOptionsMenu()
                    setSubtitle2(binding!!.pager.getPageTitle())
                    updateNavButtons()
                    // Screen tracking runs on a separate thread; an item with albumId -7 is
                    // tracked as "Gallery/Zoom", any other album as "Vault/Zoom".
                    Thread(Runnable {
                        val action: String?
                        val currentItem: MediaItem? = getCurrentMediaItem()
                        if (currentItem != null) {
                            action = if ((currentItem.albumId != -7)) "Vault/Zoom" else "Gallery/Zoom"
                            Tracker.trackScreen(action)
                        }
                    }).start()
                }
            }
        }
    }
    /**
     * Set from zoomViewModel's initial item in onAttach and replaced on each page change;
     * setupPager passes it to the pager to choose the opening page.
     */
    var initialMediaItem: MediaItem? = null
    /**
     * Installed as the toolbar title's click listener in setupPager.
     */
    var titleClickListener: View.OnClickListener? = TitleClickListener(this, 3)

    /**
     * Called from onViewCreated and onConfigurationChanged; the adapter is built only once and the
     * pager is configured only while it has no current item, so later calls just refresh the
     * title, subtitle, buttons and tracking.
     */
    fun setupPager() {
        val mainActivity = activity as MainActivity
        val supportActionBar: f.a_2 = mainActivity.F()!!
        supportActionBar.s(false)
        supportActionBar.r(true)
        mainActivity.getMainToolbar()
            .setTitleHasMenu(false)
        // zoomViewModel.position.e() must be non-null here, or the !! throws while building the
        // adapter.
        if (pagerAdapter == null) {
            pagerAdapter = ZoomPagerAdapter(
                hostActivity,
                zoomViewModel.mediaList.e(),
                AdapterCallback(this, 2),
                AdapterListener(this, 1),
                zoomViewModel.position.e()!!,
                null
            )
        }
        // Publishes the adapter through the companion so code holding no fragment reference can
        // reach it.
        sharedAdapter = pagerAdapter
        // initialMediaItem is handed to selectMediaItem before setAdapter, and the page margin and
        // listener are set only on this first setup.
        if (binding!!.pager.getCurrentMediaItem() == null) {
            binding!!.pager.selectMediaItem(initialMediaItem, false)
            binding!!.pager.setAdapter(pagerAdapter)
            binding!!.pager.setPageMargin(
                resources.getDimension(R.dimen.zoom_pager_margin)
                    .toInt()
            )
            binding!!.pager.setOnPageChangeListener(pageChangeListener)
            binding!!.pager.setCurrentItem(binding!!.pager.getCurrentItem())
        }
        // Without a current item there is nothing to show, so any running slideshow is stopped.
        val currentItem: MediaItem? = getCurrentMediaItem()
        if (currentItem == null) {
            slideshowRunning = false
        }
        mainActivity.getMainToolbar()
            .setTitleOnClickListener(titleClickListener)
        // When an album is loaded its name is handed to the action bar; with no album the title is
        // left unchanged.
        if (zoomViewModel.album().e() != null) {
            val album: Album = zoomViewModel.album().e()!!
            supportActionBar.y(album.name())
        }
        // An empty subtitle is set when no item is current, clearing the name of a previous item.
        if (currentItem != null) {
            setSubtitle2(currentItem.displayName())
        } else {
            setSubtitle2("")
        }
        updateNavButtons()
        // Same labelling rule as in onPageSelected, but tracked synchronously and only when an
        // item is current.
        if (activity != null) {
            if (!requireActivity().isFinishing && currentItem != null) {
                val name = if (currentItem.albumId != -7) "Vault/Zoom" else "Gallery/Zoom"
                Tracker.trackScreen(name)
            }
        }
    }

    /**
     * Requires a current item and a loaded album, otherwise the non-null assertions throw.
     * onPrepareOptionsMenu checks both before calling this.
     */
    fun isCurrentItemAlbumCover(): Boolean {
        // Compares the item's file with the file AlbumThumbnails returns for the item's albumId
        // and the loaded album's id; equal files mean this item is the album cover.
        val currentItem = getCurrentMediaItem()
        val currentAlbumThumbPath = AlbumThumbnails.getThumbnailFile(
            currentItem!!.albumId,
            zoomViewModel.album().e()!!.id
        )
        return currentItem.file == currentAlbumThumbPath
    }

    /**
     * Does nothing while detached; otherwise the host is assumed to be MainActivity and its
     * toolbar subtitle is set.
     */
    fun setSubtitle2(sequence: CharSequence?) {
        if (activity != null) {
            val mainActivity = activity as MainActivity?
            mainActivity!!.getMainToolbar()
                .setSubtitle(sequence)
        }
    }

    /**
     * Hide the ActionBar and Caption
     */
    fun enterFullscreen() {
        supportActionBar!!.g()

        val activity: f.i_2 = requireActivity() as f.i_2
        val view: View? = this.view
        // Below API 30 the status bar is hidden with the legacy systemUiVisibility flag and
        // FLAG_FULLSCREEN; from API 30 on the decor view's WindowInsetsController hides the
        // statusBars type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Hide the status bar
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN
            activity.F()
                ?.g()
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            val insetsController: WindowInsetsController =
                activity.window.decorView.windowInsetsController!!
            insetsController.hide(
                WindowInsets.Type.statusBars()
            )
        }

        val window: Window? = activity.window
        // The system-bar step needs both the window and this fragment's view, so it is skipped
        // when the view is gone.
        if (window != null && view != null) {
            j0_2.a(window, false)
            val controller = m0_2(view)
            // hide the system bars, reveal them transiently on swipe
            controller.a.a(7)
            controller.a.b(2)
        }
        // The lower toolbar and the not-backed-up indicator are hidden together with the system
        // bars.
        binding!!.customSplitActionBar.hide()
        binding!!.itemNotBackedUp.visibility = View.GONE
    }

    /**
     * Show the ActionBar and Caption
     */
    fun exitFullscreen() {
        // The indicator is restored only through updateCaptionVisibility, so it reappears only for
        // a current item that is not backed up.
        supportActionBar!!.A()
        val activity: Activity = requireActivity()
        val view: View? = this.view

        val window: Window? = activity.window
        if (window != null && view != null) {
            j0_2.a(window, false)
            u3.z_2.n(view)?.let {
                // show the navigation bars
                it.a.c(2)
            }
        }

        binding!!.customSplitActionBar.show()
        val currentItem: MediaItem? = getCurrentMediaItem()
        if (currentItem != null) {
            updateCaptionVisibility(currentItem)
        }
    }

    /**
     * Get the currently displayed media item
     */
    fun getCurrentMediaItem(): MediaItem? {
        // Returns null until setupPager has created the adapter; afterwards the pager's own
        // current item is returned.
        var currentItem: MediaItem?
        if (pagerAdapter != null) {
            currentItem = binding!!.pager.getCurrentMediaItem()
        } else {
            currentItem = null
        }
        return currentItem
    }

    /**
     * Show the "not backed up" indicator only for items that are not backed up
     */
    fun updateCaptionVisibility(mediaItem: MediaItem) {
        // Called from updateNavButtons and exitFullscreen whenever the controls are refreshed.
        if (!mediaItem.isBackedUp) {
            binding!!.itemNotBackedUp.visibility = View.VISIBLE
        } else {
            binding!!.itemNotBackedUp.visibility = View.GONE
        }
    }

    /**
     * Enable the edit and rotate buttons only for items that are neither videos nor gifs
     */
    fun updateNavButtons() {
        val item = getCurrentMediaItem()
        val activity: f.i_2? = hostActivity
        if (item != null && activity != null) {
            // Videos and gifs disable both buttons; for example a video gives canZoom false, so
            // edit and rotate are disabled and drawn at alpha 100 of 255 instead of fully opaque.
            val canZoom = !(item.isVideo() || item.isGif())
            binding!!.edit.isEnabled = canZoom
            binding!!.edit.setAlpha(if (canZoom) 255 else 100)
            binding!!.rotate.isEnabled = canZoom
            binding!!.rotate.setAlpha(if (canZoom) 255 else 100)

            updateCaptionVisibility(item)
        }
    }

    /**
     * Reads the initial item and media list from zoomViewModel; a non-empty list gets a change
     * listener, an empty list takes the k_2 path, and a null list is ignored.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)

        (activity as MainActivity).invalidateOptionsMenu()

        initialMediaItem = zoomViewModel.initialItem.e()
        val currentMediaList: MediaList? =
            zoomViewModel.mediaList.e()
        if (currentMediaList != null) {
            if ((currentMediaList.size > 0)) {
                currentMediaList.setOnChangedListener(MediaListChangeListener(this, currentMediaList))

                // An adapter already exists when the fragment instance is attached again, so it is
                // re-pointed at the list instead of rebuilt.
                if (pagerAdapter != null) {
                    pagerAdapter!!.setMediaList(currentMediaList)

                    // Ensure the ViewPager takes note of the modified collection
                    val viewPager: ZoomViewPager = binding!!.pager
                    // Removing before posting keeps at most one delayed refresh queued when
                    // onAttach runs repeatedly.
                    viewPager.removeCallbacks(delayedRefreshTask)
                    viewPager.postDelayed(delayedRefreshTask, 600)
                }
            } else {
                k_2.i(this).o()
            }
        }

        // The shared banner ad is hidden and paused while this pager is attached.
        if (AdManager.bannerView != null) {
            AdManager.bannerView!!.visibility = View.GONE
            AdManager.bannerView!!.pause()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Required for onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected to be
        // called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.zoom, menu)
    }

    /**
     * Applies the same system-bar step as exitFullscreen when the view goes away, so the bar state
     * set by enterFullscreen or onViewCreated is not left behind.
     */
    override fun onDestroyView() {
        val activity: Activity = requireActivity()
        val view: View? = this.view

        val window: Window? = activity.window
        if (window != null && view != null) {
            j0_2.a(window, false)
            u3.z_2.n(view)?.let {
                // show the navigation bars
                it.a.c(2)
            }
        }
        super.onDestroyView()
    }

    /**
     * Does nothing without a current item; after ItemActions.delete the controls are refreshed on
     * the same thread.
     */
    fun deleteCurrentItem() {
        val currentItem: MediaItem? = getCurrentMediaItem()
        if (currentItem != null) {
            ItemActions.delete(
                requireActivity(), currentItem
            )
            refreshControlsTask.run()
        }
    }

    /**
     * Only acts when the "fit_to_screen_slideshow" preference is on; otherwise the requested
     * orientation is left unchanged rather than reset.
     */
    fun applyOrientationForImage() {
        val isFitToScreenSlideshow = AppPreferences.sharedPreferences()
            .getBoolean("fit_to_screen_slideshow", false)
        var imageRotationOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        if (isFitToScreenSlideshow) {
            // Requires a current page with an image view; either being null throws through the !!
            // assertions.
            val imagePagerFragment: ImagePagerFragment? = pagerAdapter!!.currentPage
            val imagePagerTestImageView = imagePagerFragment!!.getImageView()
            val imageWidth = imagePagerTestImageView!!.getBitmapWidth().toFloat()
            val imageHeight = imagePagerTestImageView.getBitmapHeight().toFloat()
            // Width over height of the shown bitmap: 4000 by 3000 gives 1.33 and sensor landscape,
            // 3000 by 4000 gives 0.75 and sensor portrait, 1000 by 1000 gives 1 and no preference.
            val aspectRatio = imageWidth / imageHeight

            if (aspectRatio == 1f) {
                // ignore square images
                imageRotationOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else if (aspectRatio > 1) {
                // wide aspect ratio (landscape)
                imageRotationOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                // tall aspect ratio (portrait)
                imageRotationOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
            requireActivity().requestedOrientation =
                imageRotationOrientation
        }
    }

    /**
     * Starts from findNextIndex; if that returns the current item, no other eligible item exists
     * and it is returned as is.
     */
    fun findRandomIndex(): Int {
        var index = findNextIndex()
        if (index != binding!!.pager.getCurrentItem()) {
            // A new random index is drawn only when the pager sits on the last pick or none
            // exists; otherwise the earlier pick is returned again, so an index chosen for
            // preloading is the one advanced to next.
            if ((binding!!.pager.getCurrentItem() == lastRandomIndex) || (lastRandomIndex == -1)) {
                val count = pagerAdapter!!.count
                val rnd = Random()
                // The outer loop rejects the current index and the inner loop re-draws while a
                // video is hit and videos are excluded, so the result is another eligible item.
                do {
                    lastRandomIndex = rnd.nextInt(count)
                    // Skip videos unless they may be shown
                    while (pagerAdapter!!.getMediaItem(
                            lastRandomIndex
                        )!!.isVideo()
                        && !playVideosInSlideshow
                        && !hideVideoPages
                    ) {
                        lastRandomIndex = rnd.nextInt(count)
                    }
                } while (binding!!.pager.getCurrentItem() == lastRandomIndex)
            }
            index = lastRandomIndex
        }
        return index
    }

    /**
     * Walks forward from the current index with wrap-around; with 5 items and current 4, (4 + 1) %
     * 5 gives 0, and if item 0 is an excluded video the walk moves on to 1.
     */
    fun findNextIndex(): Int {
        val total = pagerAdapter!!.count
        // The adapter must hold at least one item, because the modulo divides by its count.
        var index = (binding!!.pager.getCurrentItem() + 1) % total
        // Skip videos unless they may be shown
        while (pagerAdapter!!.getMediaItem(index)!!.isVideo()
            && index != binding!!.pager.getCurrentItem() && !playVideosInSlideshow && !hideVideoPages
        ) {
            // The loop also stops on reaching the current index again, so when every other item is
            // an excluded video the current index is returned.
            index++
            index %= total
        }
        return index
    }

    // Utility Methods
    fun checkSlideshowTiming(): Boolean {
        // If the slideshow timing has elapsed and we have a new, non null item, advance
        var isEnoughTimeElapsed = false
        // With an interval of 5000 and lastInteractionTime 10000, the check fails at 14000 and
        // passes from 15000 on.
        if ((lastInteractionTime + slideIntervalMillis) <= System.currentTimeMillis()) {
            isEnoughTimeElapsed = true
        }
        val item = getCurrentMediaItem()
        if (item != null) {
            // False while showCurrentItem's thumbnail preload for this item is still pending; the
            // preload callback resets the id and calls this method again.
            val isElapsed = pendingMediaId.get() != item.id
            if (slideshowRunning) {
                if (isElapsed && isEnoughTimeElapsed) {
                    // slideshowRunning is checked again inside the posted task because the
                    // slideshow may be stopped before the task runs; this is the only path that
                    // returns true.
                    val runnable = Runnable {
                        if (slideshowRunning) advanceSlide()
                    }
                    binding!!.pager.post(runnable)
                    return true
                } else {
                    // Otherwise, increase the delay
                    if (!isEnoughTimeElapsed) {
                        // Clears any advance already scheduled, so at most one delayed advance is
                        // queued.
                        binding!!.pager.removeCallbacks(slideshowAdvanceTask)
                        if (item.isGif()) {
                            val current: ImagePagerFragment? = pagerAdapter!!.currentPage
                            if (current != null) {
                                val displaying: MediaItem? =
                                    current.getMediaItem()
                                // When the page on screen is no longer this gif, the user has
                                // moved on and a 50 ms retry is scheduled instead.
                                if (displaying!!.id == item.id) {
                                    val iv: ImageView? =
                                        current.getImageView()
                                    val drawable = iv!!.drawable
                                    if (drawable is GifDrawable) {
                                        val g = drawable
                                        g.B.execute(pl.droidsonroids.gif.a_2(g, g))
                                        // Wait for a full loop first to not stop mid-animation
                                        if (g.duration < 60000) {
                                            // Removing before adding keeps the loop listener
                                            // registered only once, however often the timing is
                                            // re-checked.
                                            g.I.remove(gifLoopListener)
                                            g.I.add(
                                                gifLoopListener
                                            )
                                        } else {
                                            // For long gifs: end early, at the slideshow delay instead
                                            binding!!.pager.postDelayed(
                                                slideshowAdvanceTask,
                                                slideIntervalMillis.toLong()
                                            )
                                        }
                                    } else {
                                        // When the image view does not hold a GifDrawable yet, the
                                        // check is retried after 50 ms.
                                        binding!!.pager.postDelayed(
                                            slideshowAdvanceTask,
                                            50
                                        )
                                    }
                                } else {
                                    // User skipped past Gif
                                    binding!!.pager.postDelayed(
                                        slideshowAdvanceTask,
                                        50
                                    )
                                }
                            }
                        } else if (item.isImage()) {
                            // The wait is the rest of the interval: with lastInteractionTime
                            // 10000, interval 5000 and now 12000 the advance is posted after 3000
                            // ms. Videos get no scheduling here.
                            val delay: Long =
                                (lastInteractionTime + this.slideIntervalMillis) - System.currentTimeMillis()
                            binding!!.pager.postDelayed(
                                slideshowAdvanceTask,
                                delay
                            )
                        }
                    }
                }
            }
        }
        return false
    }

    // Slideshow Control
    fun showCurrentItem() {
        // Computing the next index also stores a random pick in lastRandomIndex, which the
        // following advance then reuses.
        val next: MediaItem? =
            if (shuffleEnabled) pagerAdapter!!.getMediaItem(
                findRandomIndex()
            ) else pagerAdapter!!.getMediaItem(findNextIndex())
        // Marks the current item as waiting, so checkSlideshowTiming holds off until
        // thumbnailLoadCallback resets the id to -1 and re-checks.
        pendingMediaId.set(getCurrentMediaItem()!!.id)

        val cb = thumbnailLoadCallback
        ThumbnailLoader.load(next!!, null, cb)
    }

    /**
     * Advance to the next slide and apply the correct orientation
     */
    fun advanceSlide() {
        // The item must exist at the chosen index, since the !! on the next line throws otherwise.
        val next: Int = if (shuffleEnabled) findRandomIndex() else findNextIndex()
        val item: MediaItem? = pagerAdapter!!.getMediaItem(next)

        // Videos are handed to prepareMediaPlayback after selection, and the thumbnail of the item
        // that follows is loaded ahead without a callback.
        if (item!!.isVideo()) {
            binding!!.pager.selectMediaItem(item, false)
            applyOrientationForImage()
            prepareMediaPlayback(item)
            // Preload the item that follows
            val next: Int = if (shuffleEnabled) findRandomIndex() else findNextIndex()
            ThumbnailLoader.load(
                pagerAdapter!!.getMediaItem(next)!!, null, null
            )
        } else {
            binding!!.pager.selectMediaItem(item, false)
            applyOrientationForImage()
        }
        // Restarts the slideshow interval from the moment of this advance.
        markInteractionTime()
    }

    /**
     * Reads duration and size from the file's metadata, may lock the orientation, then either
     * navigates to the internal viewer or opens the item externally behind a SlideshowDelayGate.
     */
    fun prepareMediaPlayback(item: MediaItem) {
        val prefs = AppPreferences
        // Despite its name this holds the playVideosInternally preference, which also chooses the
        // internal viewer below.
        val fitToScreen: Boolean = prefs.playVideosInternally()
        var duration = 0L
        val mmr = MediaMetadataRetriever()
        try {
            FileInputStream(item.file).use { mmr.setDataSource(it.fd) }
            // A missing metadata value makes !! throw a NullPointerException, caught as
            // RuntimeException below, so duration stays 0.
            val dur: String = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
            val width: String = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!
            val height: String = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!
            duration = dur.toLong()
            val width_int = width.toLong()
            val height_int = height.toLong()

            // Orientation is locked only for non-square videos while a slideshow runs with both
            // "fit_to_screen_slideshow" and internal playback on; taller than wide gives sensor
            // portrait, otherwise sensor landscape.
            if (height_int != width_int && (slideshowRunning && prefs.sharedPreferences()
                    .getBoolean("fit_to_screen_slideshow", false) &&
                        fitToScreen)
            ) {
                when {
                    height_int > width_int -> requireActivity().requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    else -> requireActivity().requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        } finally {
            // Runs on every outcome so the retriever is always released.
            mmr.release()
        }
        // Loop count is the interval over the duration, rounded: 10000 over 3000 gives 3, 1000
        // over 4000 gives 0, and a duration of 0 or a stopped slideshow gives 1.
        if ((fitToScreen)) {
            // Number of times the video plays during one slideshow interval
            val slideShowRotationValue =
                if (slideshowRunning && duration > 0) (prefs.slideshowInterval().toFloat() / duration).roundToInt() else 1
            // The item, loop count and an empty finish callback are stored in slideshowViewModel
            // before navigating, so the viewer finds them on arrival.
            slideshowViewModel.mediaItem.k(item)
            slideshowViewModel.loopCount.k(slideShowRotationValue)
            slideshowViewModel.onFinished.k({})

            navigateSafely(this, videoViewerAction)
        } else {
            // With a duration of 0 the gate is never active, so onResume will not stop the
            // slideshow for this video.
            val startTime = System.currentTimeMillis()
            slideshowTimer = SlideshowDelayGate(
                duration, startTime
            )
            ShareProvider.openExternally(
                requireActivity() as TrackedActivity,
                item
            )
        }
    }

    // Menu Handling
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Returns true for each handled item and false for any other id, leaving those to other
        // handlers.
        when (menuItem.itemId) {
            R.id.item_info -> {
                val view: View
                val infoName: TextView
                val infoPath: TextView
                val infoMimeType: TextView
                val infoSize: TextView
                val infoDateAdded: TextView
                val infoDateModified: TextView
                val infoOrientation: TextView
                // Uses initialMediaItem, which onPageSelected keeps on the selected page; it and
                // its originalFile must be non-null.
                val md = initialMediaItem
                // The position is zero-based, so position 2 in a list of 10 shows as "3 / 10".
                val mediaItemInfoTitle = String.format(
                    "%d / %d",
                    zoomViewModel.position.e()!! + 1,
                    zoomViewModel.mediaList.e()!!.size
                )

                val ctx: Context = requireActivity()
                val layoutInflater = LayoutInflater.from(ctx)
                view = layoutInflater.inflate(R.layout.view_media_item_info, null)
                infoName =
                    view.findViewById(R.id.tv_info_name)
                infoPath =
                    view.findViewById(R.id.tv_info_path)
                infoMimeType =
                    view.findViewById(R.id.tv_info_mime_type)
                infoSize =
                    view.findViewById(R.id.tv_info_size)
                infoDateAdded =
                    view.findViewById(R.id.tv_info_date_created)
                infoDateModified =
                    view.findViewById(R.id.tv_info_date_modified)
                infoOrientation =
                    view.findViewById(R.id.tv_info_orientation)

                // With an empty path every field is left blank, but the dialog is still shown.
                val path: String = md!!.originalFile!!.path
                if (!(TextUtils.isEmpty(path))) {
                    // Takes the text after the last slash: "/a/b/c.jpg" gives "c.jpg", while a
                    // path ending in a slash gives an empty name and no name line.
                    val fileName = path.substring(path.lastIndexOf("/") + 1)
                    if (!TextUtils.isEmpty(fileName)) {
                        infoName.setText(
                            ctx.getString(
                                R.string.item_info_name,
                                fileName
                            )
                        )
                    }

                    infoPath.setText(
                        ctx.getString(
                            R.string.item_info_path,
                            path
                        )
                    )

                    // The MIME line is set only when FileTypes returns a non-empty type for the
                    // path's extension.
                    val mime: String? = FileTypes.getMimeType(FileTypes.getExtension(path))
                    if (!TextUtils.isEmpty(mime)) {
                        infoMimeType.setText(
                            ctx.getString(
                                R.string.item_info_mime_type,
                                mime
                            )
                        )
                    }

                    val sizeRaw = md.size()
                    val size: String = Formatter.formatFileSize(App.appContext!!, sizeRaw)
                    if (!TextUtils.isEmpty(size)) {
                        infoSize.setText(
                            ctx.getString(
                                R.string.item_info_size,
                                size
                            )
                        )
                    }

                    // dateAdded is multiplied by 1000 because it is held in seconds, while
                    // dateModified is used as milliseconds; both use the device's default locale
                    // and time zone.
                    val dateAdded: String =
                        SimpleDateFormat("MMM dd,yyyy HH:mm").format(Date(md.dateAdded() * 1000))
                    if (!TextUtils.isEmpty(dateAdded)) {
                        infoDateAdded.setText(
                            ctx.getString(
                                R.string.item_info_date_added,
                                dateAdded
                            )
                        )
                    }

                    val dateModified: String =
                        SimpleDateFormat("MMM dd,yyyy HH:mm").format(Date(md.dateModified()))
                    if (!TextUtils.isEmpty(dateModified)) {
                        infoDateModified.setText(
                            ctx.getString(
                                R.string.item_info_date_modified,
                                dateModified
                            )
                        )
                    }

                    infoOrientation.setText(
                        ctx.getString(
                            R.string.item_info_orientation,
                            md.orientation
                        )
                    )
                }

                AlertDialog.Builder(ctx)
                    .setTitle(mediaItemInfoTitle)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                    .create()
                    .show()
            }

            R.id.delete -> {
                deleteCurrentItem()
                Tracker.trackEvent(
                    "ActionBar",
                    "click", "delete", 0L
                )
            }

            // The dialog object is created and not kept; when a folder is chosen, the item current
            // at that moment is unhidden into it.
            R.id.unhide_item -> {
                val unhideItemFragmentManager: FragmentManager = requireActivity().supportFragmentManager
                object :
                    FolderChooserDialog(unhideItemFragmentManager) {
                    override fun onFolderChosen(target: File) {
                        val item: MediaItem? = getCurrentMediaItem()
                        if (item != null) {
                            ItemActions.unhide(
                                activity as f.i_2?,
                                item,
                                target
                            )
                        }
                    }
                }
                Tracker.trackEvent(
                    "ActionBar",
                    "click", "unhide", 0L
                )
            }

            // SetAsTask runs on a new thread; hostActivity!! throws if the fragment is detached.
            R.id.setAs -> Thread(SetAsTask(getCurrentMediaItem(), hostActivity!!, 3)).start()
            // Toggles the cover: if this item is already the cover its thumbnail entry is removed,
            // otherwise it is written into the thumbnails map.
            R.id.setAlbumCover -> {
                if (isCurrentItemAlbumCover()) {
                    //unsetting album cover
                    val album: Album? = zoomViewModel.album().e()
                    val currentItem: MediaItem? = getCurrentMediaItem()
                    AlbumThumbnails.removeThumbnail(
                        currentItem!!.albumId,
                        album!!.id
                    )
                } else {
                    //setting album cover
                    val albumId = getCurrentMediaItem()!!.albumId
                    val albumKey = zoomViewModel.album().e()!!.id
                    val mediaItem = getCurrentMediaItem()!!
                    // The map is keyed first by the item's albumId and then by the album's id; a
                    // missing inner map is created on first use, and nothing happens if the outer
                    // map is null.
                    val thumbnails = AlbumThumbnails.thumbnails
                    if (thumbnails != null) {
                        var albumThumbnails = thumbnails[albumId]
                        if (albumThumbnails == null) {
                            albumThumbnails = ConcurrentHashMap()
                            thumbnails[albumId] = albumThumbnails
                        }
                        // Album -1 keeps the full path, other albums only the file name
                        if (albumId == -1) {
                            albumThumbnails[albumKey] = mediaItem.file!!.path
                        } else {
                            albumThumbnails[albumKey] = mediaItem.file!!.name
                        }
                        // After the write, listeners are notified, the media cache is invalidated
                        // and the whole map is saved as JSON under "album_thumbnails".
                        AlbumThumbnails.notifyChanged(albumId)
                        MediaCache.invalidate()
                        AppPreferences.putString("album_thumbnails", AppPreferences.toJson(thumbnails))
                        AppPreferences.setSettingsChanged(true)
                    }
                }
            }

            else -> return false
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val setAsMenuItem = menu.findItem(R.id.setAs)
        val currentItem = getCurrentMediaItem()
        // Set-as is hidden only for a current video; with no current item it stays visible.
        setAsMenuItem.isVisible = !(currentItem != null && currentItem.isVideo())

        val setAlbumThumbnailMenuItem = menu.findItem(R.id.setAlbumCover)
        // The null checks guard isCurrentItemAlbumCover, whose !! assertions need both a current
        // item and a loaded album.
        setAlbumThumbnailMenuItem.setTitle(if (currentItem != null && zoomViewModel.album().e() != null && isCurrentItemAlbumCover()) R.string.unset_thumbnail else R.string.set_thumbnail)
    }

    /**
     * Switches the album view mode to ZOOM and reloads the shuffle and video preferences before
     * deciding how to resume.
     */
    override fun onResume() {
        super.onResume()
        albumViewModel.viewMode.k(ViewMode.ZOOM)

        val prefs = AppPreferences
        shuffleEnabled = prefs.shuffleSlideshow()
        playVideosInSlideshow =
            prefs.sharedPreferences().getBoolean("play_videos_in_slideshow", false)

        // A running slideshow requires a current item here, since the !! on the next line throws
        // otherwise.
        if (slideshowRunning) {
            val currentMediaItem: MediaItem = getCurrentMediaItem()!!
            // Only an external video leaves a gate behind; returning while it is still active
            // means the video was cut short, so the slideshow stops and this method returns early.
            if (currentMediaItem.isVideo() && slideshowTimer != null) {
                // Returned before the video finished: stop the slideshow
                if (slideshowTimer!!.isActive()) {
                    slideshowRunning = false
                    requireActivity().requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    val newWindow: Window = requireActivity().window
                    val layoutParams: WindowManager.LayoutParams =
                        newWindow.attributes
                    // Sets the default rotation animation for the window after the orientation is
                    // unlocked.
                    layoutParams.rotationAnimation =
                        WindowManager.LayoutParams.ROTATION_ANIMATION_ROTATE
                    newWindow.attributes = layoutParams
                    exitFullscreen()
                    return
                }
            }
            // Otherwise resuming the slideshow is posted to the view, so it runs after the current
            // layout pass.
            requireView().post(ResumeSlideshowTask(this, 1))
        } else {
            // Without a slideshow the toolbar and action bar are restored and the indicator is
            // hidden before a DelayedTask is posted 500 ms later.
            if (hostActivity != null) {
                binding!!.customSplitActionBar.show()
                supportActionBar!!.g()
                binding!!.itemNotBackedUp.visibility =
                    View.GONE
            }
            requireView().postDelayed(DelayedTask(this, 2), 500)
        }
    }

    /**
     * Binds each required child by id and builds the binding by hand; if any view is missing, a
     * NullPointerException naming that id is thrown instead of returning.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(
            R.layout.fragment_zoom_pager, null, false
        )

        // Bind the child views, remembering the id of the view being looked up
        var missingId = R.id.customSplitActionBar
        // missingId is updated before each lookup, so it always names the first view that was not
        // found.
        val toolbar = v9.b_2.x(view, R.id.customSplitActionBar) as ZoomPagerLowerToolbar?
        if (toolbar != null) {
            missingId = R.id.edit
            val edit = v9.b_2.x(view, R.id.edit) as ImageButton?
            if (edit != null) {
                missingId = R.id.item_not_backed_up
                val itemNotBackedUp = v9.b_2.x(view, R.id.item_not_backed_up) as LinearLayout?
                if (itemNotBackedUp != null) {
                    missingId = R.id.move
                    val move = v9.b_2.x(view, R.id.move) as ImageButton?
                    if (move != null) {
                        missingId = R.id.pager
                        val pager = v9.b_2.x(view, R.id.pager) as ZoomViewPager?
                        if (pager != null) {
                            missingId = R.id.rotate
                            val rotate = v9.b_2.x(view, R.id.rotate) as ImageButton?
                            if (rotate != null) {
                                missingId = R.id.share
                                val share = v9.b_2.x(view, R.id.share) as ImageButton?
                                if (share != null) {
                                    missingId = R.id.slideshow
                                    val slideshow = v9.b_2.x(view, R.id.slideshow) as ImageButton?
                                    if (slideshow != null) {
                                        missingId = R.id.syncIcon
                                        val syncIcon = v9.b_2.x(view, R.id.syncIcon) as ImageView?
                                        if (syncIcon != null) {
                                            // Reached only when all nine child views exist; the
                                            // root must be a RelativeLayout or the cast throws.
                                            binding = FragmentZoomPagerBinding(
                                                view as RelativeLayout, toolbar, edit, itemNotBackedUp,
                                                move, pager, rotate, share, slideshow, syncIcon
                                            )
                                            ak.m_2.a(toolbar, InsetsApplier)
                                            return binding!!.root
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the missing id into its full resource name for the exception
        // message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Repeats the status-bar and system-bar steps of enterFullscreen without hiding the toolbar,
     * then wires the button listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity: f.i_2 = requireActivity() as f.i_2
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Hide the status bar
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN
            activity.F()
                ?.g()
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            val insetsController: WindowInsetsController =
                activity.window.decorView.windowInsetsController!!
            insetsController.hide(
                WindowInsets.Type.statusBars()
            )
        }

        val window: Window? = activity.window
        if (window != null) {
            j0_2.a(window, false)
            val controller = m0_2(view)
            // hide the system bars, reveal them transiently on swipe
            controller.a.a(7)
            controller.a.b(2)
        }
        binding!!.edit.setOnClickListener(EditClickListener(this, 4))
        binding!!.rotate.setOnClickListener(RotateClickListener(this, 4))

        binding!!.slideshow.setOnClickListener(SlideshowClickListener(this, 4))
        binding!!.slideshow.setOnLongClickListener(SlideshowLongClickListener(this))

        binding!!.itemNotBackedUp.setOnClickListener(BackupClickListener(this, 5))
        binding!!.move.setOnClickListener(MoveClickListener(this, 2))
        binding!!.share.setOnClickListener(ShareClickListener(this, 3))
        // Called last, after the listeners are set, since it attaches the adapter and reads the
        // current item.
        setupPager()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-runs setupPager after a configuration change; the existing adapter is kept because it
        // is only created when null.
        setupPager()
    }

    /**
     * Release the wake lock
     */
    override fun onPause() {
        super.onPause()
        // The wake lock is released only if held, and cleared so a second pause does not release
        // it again.
        if (wakeLock != null) {
            wakeLock!!.release()
            wakeLock = null
        }
        val item: MediaItem? = getCurrentMediaItem()
        // A slideshow survives a pause only while a video is current, so onResume can check the
        // gate after an external player returns.
        if ((item == null) || !item.isVideo()) {
            slideshowRunning = false
        }
        // INVISIBLE keeps the toolbar's layout space while hiding it.
        binding!!.customSplitActionBar.setVisibility(View.INVISIBLE)
    }

    /**
     * Called on idle scroll and after each advance; checkSlideshowTiming measures the interval
     * from this time.
     */
    fun markInteractionTime() {
        lastInteractionTime = System.currentTimeMillis()
    }

    companion object {

        /**
         * Kept in the companion, so the slideshow state and last interaction time are shared by
         * every instance of this fragment and outlive a single view.
         */
        @Volatile
        var slideshowRunning: Boolean = false

        var lastInteractionTime: Long = 0

        /**
         * Set in setupPager to the fragment's adapter; volatile so readers on other threads see
         * the latest adapter.
         */
        @Volatile
        var sharedAdapter: ZoomPagerAdapter? = null
    }
}
