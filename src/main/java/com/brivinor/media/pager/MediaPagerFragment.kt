/*
 * Shows the shared media list as a swipeable pager, with a toolbar menu and a bottom toolbar for
 * unhiding, deleting, sharing, inspecting items and setting album covers, plus slideshow,
 * immersive-mode and video-fallback handling. In P the view model is wired to the shared view
 * model's item list and index, and takes its starting position from the arguments. onViewCreated
 * then builds the adapter over that list and subscribes to view model LiveData, so pager position,
 * window flags, orientation, system bars and dialogs all follow view model state. The nested
 * Function classes pass outside events into the view model.
 */
package com.brivinor.media.pager

import a4.v3_2
import actions.MediaActions
import album.AlbumCovers
import analytics.Analytics
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.format.Formatter
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.webkit.MimeTypeMap
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.MarginPageTransformer
import base.BaseActivity
import com.wellenor.vaultyfree.R
import com.brivinor.lightspeed.App
import com.brivinor.main.MainActivity
import databinding.FragmentMediaPagerBinding
import dialog.NegativeButtonListener
import dialog.NeutralButtonListener
import dialog.OkButtonListener
import dialog.PositiveButtonListener
import dialog.ShowDialogTask
import media.MediaItem
import media.MediaRepository
import navigation.NavHelper
import pager.AlwaysPlayAction
import pager.CancelPlayAction
import pager.ChildAttachListener
import pager.MediaBaseFragment
import pager.MediaPagerAdapter
import pager.PageSelectionCallback
import pager.PlayOnceAction
import pager.UnhideDialog
import player.MediaPlayer
import settings.Settings
import share.ShareTask
import shared.SharedViewModel
import toolbar.MenuItemClickHandler
import util.FileUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * Declared open so subclasses can supply another menu through menuProvider() and other navigation
 * through openSlideshowSettings.
 */
open class MediaPagerFragment : MediaBaseFragment() {

  companion object {
    /**
     * Page used when the arguments exist but carry no ARG_POSITION key.
     */
    const val INITIAL_INDEX = 0
  }

  /**
   * None of these lateinit fields is assigned in this class except binding and adapter; reading
   * one before it is set throws UninitializedPropertyAccessException.
   */
  lateinit var analytics: Analytics
  lateinit var settings: Settings
  lateinit var mediaPlayer: MediaPlayer
  lateinit var binding: FragmentMediaPagerBinding
  /**
   * Assigned only in onViewCreated, and only when the shared list is non-null; the removedIndex
   * observer reads it.
   */
  lateinit var adapter: MediaPagerAdapter

  /**
   * Both view models come from the activity's ViewModelStore, so every fragment in that activity
   * gets the same instances and their state outlives this fragment's view.
   */
  val mediaViewModel: MediaPagerViewModel by createViewModelLazy(MediaPagerViewModel::class, { requireActivity().viewModelStore }, { requireActivity().defaultViewModelCreationExtras }, { requireActivity().defaultViewModelProviderFactory })
  val sharedViewModel: SharedViewModel by createViewModelLazy(SharedViewModel::class, { requireActivity().viewModelStore }, { requireActivity().defaultViewModelCreationExtras }, { requireActivity().defaultViewModelProviderFactory })

  /**
   * Starts at -1, which matches no page, until something sets it.
   */
  val selectedPosition = MutableLiveData(-1)

  /**
   * Registered in onViewCreated against viewLifecycleOwner, so these items exist only while the
   * view does.
   */
  val menuCallback = object : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
      menuInflater.inflate(R.menu.menu_media_pager, menu)
    }

    // Runs each time the menu is prepared; hide_item is always hidden, and with no current item
    // the other entries keep their inflated state.
    override fun onPrepareMenu(menu: Menu) {
      menu.findItem(R.id.hide_item).setVisible(false)
      val item = mediaViewModel.currentItem() ?: return
      menu.findItem(R.id.setAs).setVisible(!item.isVideo())
      // The same entry either sets or clears the cover; toggleAlbumCover branches on the same
      // isAlbumCover check.
      menu.findItem(R.id.setAlbumCover)
          .setTitle(getString(
              if (mediaViewModel.isAlbumCover()) R.string.unset_thumbnail else R.string.set_thumbnail))
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
      when (item.itemId) {
        R.id.slideshowSettings -> openSlideshowSettings()
        R.id.unhide_item -> {

          val redirectTo = settings.redirectTo()

          // With no current item the click is still consumed by returning true.
          val item = mediaViewModel.currentItem() ?: return true
          val items = mediaViewModel.dynamic.value

          // A null shared list means no dialog and no analytics event.
          if (items != null) {
            val savedCount = items.size

            UnhideDialog(this@MediaPagerFragment, item, redirectTo, savedCount,
                requireActivity().supportFragmentManager)

            analytics.trackAction("unhide")
          }
        }
        R.id.delete -> deleteCurrentItem()
        // ShareTask runs on a new thread rather than the main thread; the current item handed to
        // it may be null.
        R.id.setAs -> Thread(ShareTask(requireActivity(), analytics,
            mediaViewModel.currentItem())).start()
        R.id.item_info -> mediaViewModel.currentItem()?.let { showItemInfo(it) }
        R.id.setAlbumCover -> toggleAlbumCover()
        else -> return false
      }
      return true
    }

    override fun onMenuClosed(menu: Menu) = Unit
  }

  open fun menuProvider(): MenuProvider = menuCallback

  /**
   * Must run before onViewCreated reads mediaViewModel.dynamic; the !! throws if the shared view
   * model holds no media info yet.
   */
  override fun P(savedInstanceState: Bundle?) {
    super.P(savedInstanceState)

    mediaViewModel.dynamic = sharedViewModel.items
    mediaViewModel.mediaIndex = sharedViewModel.mediaInfo().value!!.index

    val args = arguments
    if (args != null) {
      // Without arguments the view model's position is left unchanged; with arguments but no key
      // it becomes 0.
      val argPosition = args.getInt("ARG_POSITION", INITIAL_INDEX)
      mediaViewModel.position.value = argPosition
    }

    r().n.add(ChildAttachListener(this))

    // The player is cleared here, in R, and in W when the activity is finishing.
    mediaPlayer.clear()
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      group: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    // attachToRoot is false because the container adds the returned root itself.
    return FragmentMediaPagerBinding
        .inflate(inflater, group, false)
        .also { binding ->
          this.binding = binding

          binding.mediaViewModel = mediaViewModel
          // Lets the layout's binding expressions observe mediaViewModel's LiveData for the view's
          // lifetime.
          binding.lifecycleOwner = viewLifecycleOwner
        }
        .root
  }

  override fun R() {
    super.R()
    mediaPlayer.clear()
  }

  override fun S() {
    super.S()
    mediaViewModel.stopSlideshow()
  }

  override fun W() {
    super.W()
    mediaViewModel.stopSlideshow()
    // Clears the player only when the whole activity is finishing, not when just this fragment
    // goes away.
    if (activity?.isFinishing == true) {
      mediaPlayer.clear()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    activity?.apply {
      addMenuProvider(
          menuProvider(),
          viewLifecycleOwner)
      (this as MainActivity).toolbar.setTitleOnClickListener {
        toggleSlideshow()
      }
    }

    view.viewTreeObserver.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        // The listener removes itself on the first layout pass, so uiVisible is set true once,
        // after the view is laid out.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        mediaViewModel.uiVisible.value = true
      }
    })

    // Negative positions are ignored. Only a running slideshow animates the move, and only when
    // instant transition is off; every other move jumps without animation.
    mediaViewModel.pagePosition
        .observe(viewLifecycleOwner) { position ->
          if (position >= 0) {
            if (mediaViewModel.isSlideshowRunning()) {
              binding.viewPager.setCurrentItem(position, !settings
                  .isInstantTransition())
            } else {
              binding.viewPager
                  .setCurrentItem(position, false)
            }
          }
        }

    mediaViewModel.immersiveMode.observe(viewLifecycleOwner) { immersiveMode ->
      if (immersiveMode) {
        val window = requireActivity().window
        val root = binding.root
        // Insets controller implementation matching the running API level
        val controller: v3_2.e = when {
          Build.VERSION.SDK_INT >= 30 -> v3_2.d_2(window)
          Build.VERSION.SDK_INT >= 26 -> v3_2.c_2(window, root)
          Build.VERSION.SDK_INT >= 23 -> v3_2.b_2(window, root)
          else -> v3_2.a_2(window, root)
        }
        controller.apply {
          e()
          this.a()
        }
        (activity as AppCompatActivity).supportActionBar?.hide()
        // Moving bottomContainer down by its own height slides it off screen; the else branch
        // brings it back to 0 while the action bar is shown again.
        binding.bottomContainer.animate().translationY(
            binding.bottomContainer.height.toFloat()
        ).setInterpolator(DecelerateInterpolator()).start()
      } else {
        val window = requireActivity().window
        val root = binding.root
        val controller: v3_2.e = when {
          Build.VERSION.SDK_INT >= 30 -> v3_2.d_2(window)
          Build.VERSION.SDK_INT >= 26 -> v3_2.c_2(window, root)
          Build.VERSION.SDK_INT >= 23 -> v3_2.b_2(window, root)
          else -> v3_2.a_2(window, root)
        }
        controller.apply {
          f()
        }
        (activity as AppCompatActivity).supportActionBar?.show()
        binding.bottomContainer.animate()
            .translationY(0f)
            .setInterpolator(DecelerateInterpolator()).start()
      }
    }

    // Maps the removed index to a page that still exists: with 3 items left, index 5 becomes 2,
    // index 2 becomes 1, and index 0 stays 0. If the list is now empty, neither the pager nor the
    // adapter is told.
    mediaViewModel.removedIndex.observe(viewLifecycleOwner) { position ->
      if (position >= 0) {
        val items = mediaViewModel.dynamic.value
        if (!items.isNullOrEmpty()) {
          val newPosition = when {
            position >= items.size -> {
              items.size - 1
            }
            position > 0 -> {
              position - 1
            }
            else -> {
              0
            }
          }
          binding.viewPager.currentItem = newPosition
          adapter.apply {
            notifyItemRemoved(position)
            // Rebinds the pages from the removed index onward so they show the items that shifted
            // down.
            notifyItemRangeChanged(position, this.items.size)
          }
        }
      }
    }

    // Null values are ignored, which lets the event be cleared after it fires.
    mediaViewModel.videoEvent.observe(viewLifecycleOwner) { mediaItem: MediaItem? ->
      if (mediaItem != null) {
        analytics.trackEvent(1L, "action", "show", "play_video")
        val activity = requireActivity() as BaseActivity
        val playHere = AlwaysPlayAction(this, activity, mediaItem)
        val noSkip = CancelPlayAction(this)
        val skipVideo = PlayOnceAction(this, activity, mediaItem)
        val neutralBtnLabelRes: Int? = R.string.cancel
        val positiveBtnLabelRes: Int? = R.string.this_time
        val negativeBtnLabelRes: Int? = R.string.always

        val ab = AlertDialog.Builder(activity)
        ab.apply {
          val dialogMessage = TextView(activity).apply {
            setText(R.string.player_incompatible)
            // LinkMovementMethod makes any links in the player_incompatible text tappable.
            movementMethod = LinkMovementMethod.getInstance()
            val paddingHorizontal =
                activity.resources.getDimensionPixelSize(
                    R.dimen.gmts_text_margin_horiz)
            val paddingVertical =
                activity.resources.getDimensionPixelSize(
                    R.dimen.gmts_text_margin_vert)
            setPadding(
                paddingHorizontal,
                paddingVertical,
                paddingHorizontal,
                paddingVertical
            )
          }
          setView(dialogMessage)
          if (neutralBtnLabelRes != null) {
            setNegativeButton(neutralBtnLabelRes, NegativeButtonListener(noSkip))
          }
          negativeBtnLabelRes?.let {
            setPositiveButton(negativeBtnLabelRes, PositiveButtonListener(playHere))
          }
          if (positiveBtnLabelRes != null) {
            setNeutralButton(positiveBtnLabelRes, NeutralButtonListener(skipVideo))
          }
        }.also {
          // The built dialog is posted through App.post with ShowDialogTask instead of being shown
          // directly here.
          App.post(ShowDialogTask(
              activity, it))
        }
      }
    }

    // slideshowMode and playingVideo set or clear the same FLAG_KEEP_SCREEN_ON, so the last change
    // wins: a video ending during a running slideshow clears it.
    mediaViewModel.slideshowMode.observe(viewLifecycleOwner) { isOn ->
      activity?.let {
        if (isOn) {
          it.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
          it.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
      }
    }

    mediaViewModel.playingVideo.observe(viewLifecycleOwner) { isOn ->
      activity?.let {
        if (isOn) {
          it.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
          it.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
      }
    }

    mediaViewModel.orientation.observe(viewLifecycleOwner) {
      requireActivity().requestedOrientation = it
    }

    // With a null list the pager gets no adapter and the adapter field stays unset.
    val items = mediaViewModel.dynamic.value
    if (items != null) {
      adapter = MediaPagerAdapter(items, this)
      binding.viewPager.apply {
        val margin =
            resources.getDimensionPixelSize(R.dimen.slider_page_margin)
        // Leaves slider_page_margin pixels of gap between pages while swiping.
        setPageTransformer(MarginPageTransformer(margin))
        setAdapter(this@MediaPagerFragment.adapter)
        registerOnPageChangeCallback(PageSelectionCallback(this@MediaPagerFragment))
        // Jumps to the stored position without animation when the view is rebuilt.
        setCurrentItem(mediaViewModel.currentPosition(), false)
      }
    }

    binding.bottomToolbar.apply {
      setOnMenuItemClickListener(MenuItemClickHandler(this@MediaPagerFragment))
    }
  }

  /**
   * Deleting the only remaining item pops back to albumsFragment, kept on the stack since
   * inclusive is false, instead of removing it through the view model.
   */
  fun deleteCurrentItem() {
    val items = mediaViewModel.dynamic.value ?: return
    // Read before deleteItem so the check uses the size as it was before deletion.
    val savedCount = items.size
    val item = mediaViewModel.currentItem()
    if (item != null) {
      MediaActions.deleteItem(requireActivity(), item)
      if (savedCount == 1) {
        NavHelper.findNavController(this).popBackStack(R.id.albumsFragment, false)
      } else {
        mediaViewModel.removeCurrentItem()
      }
    }

    // Tracked even when there was no current item to delete.
    analytics.trackAction("delete")
  }

  fun toggleSlideshow() {
    // While a video plays with the UI shown, the tap is ignored and the UI stays visible.
    if (mediaViewModel.playingVideo.value == true &&
        mediaViewModel.uiVisible.value == true
    ) {
      return
    }
    // null counts as hidden, so the first tap makes the UI visible.
    mediaViewModel.uiVisible.value = mediaViewModel.uiVisible.value != true

    // Any tap past the guard also stops a running slideshow and shows a toast.
    if (mediaViewModel.isSlideshowRunning()) {
      Toast.makeText(requireContext(), R.string.slideshow_stopped,
          Toast.LENGTH_SHORT).show()
      mediaViewModel.stopSlideshow()
    }
  }

  fun toggleAlbumCover() {
    // Covers are kept in a map keyed by album id, then by the shared media index.
    val item = mediaViewModel.currentItem() ?: return

    if (mediaViewModel.isAlbumCover()) {
      AlbumCovers.unsetCover(item.albumId,
          sharedViewModel.mediaInfo().value!!.index)
    } else {
      val albumId = item.albumId
      val index = sharedViewModel.mediaInfo().value!!.index

      // If AlbumCovers.covers is null, nothing is set, invalidated or saved.
      AlbumCovers.covers?.let {
        val albumMap = it.getOrPut(albumId) { ConcurrentHashMap() }
        // Album id -1 stores the full path; every other album stores only the file name.
        if (albumId == -1) {
          albumMap[index] = item.file!!.path
        } else {
          albumMap[index] = item.file!!.name
        }
        // After the map edit the album's cover is invalidated, MediaRepository is reinitialised
        // and the whole map is saved.
        AlbumCovers.invalidate(albumId)
        MediaRepository.initialize()
        AlbumCovers.store.save(it)
      }
    }
  }

  fun showItemInfo(item: MediaItem?) {
    // One-based counter: currentIndex 0 in a list of 12 gives "1 / 12".
    val title = String.format("%d / %d",
        sharedViewModel.currentIndex.value!! + 1,
        sharedViewModel.items.value!!.size)

    val context = requireActivity()
    item!!
    val lInflater = LayoutInflater.from(context)
    val dialogLayout = lInflater
        .inflate(R.layout.view_media_item_info, null)
    val messageNameView = dialogLayout
        .findViewById<TextView>(R.id.tv_info_name)
    val messagePathView = dialogLayout
        .findViewById<TextView>(R.id.tv_info_path)
    val messageMimeTypeView = dialogLayout
        .findViewById<TextView>(R.id.tv_info_mime_type)
    val messageSizeView = dialogLayout
        .findViewById<TextView>(R.id.tv_info_size)
    val messageDateAddedView = dialogLayout
        .findViewById<TextView>(R.id.tv_info_date_created)
    val messageDateModifiedView = dialogLayout
        .findViewById<TextView>(R.id.tv_info_date_modified)
    val messageOrientationView = dialogLayout
        .findViewById<TextView>(R.id.tv_info_orientation)

    // All fields are filled only for a non-empty path; otherwise the dialog shows the layout's
    // defaults.
    val path = item.sourceFile!!.path
    if (!TextUtils.isEmpty(path)) {
      // A path without '/' gives lastIndexOf -1, so the whole path becomes the name; a path ending
      // in '/' yields an empty name and the name line is skipped.
      val name = path.substring(path.lastIndexOf('/') + 1)
      if (!TextUtils.isEmpty(name)) {
        messageNameView.text = context
            .getString(R.string.item_info_name, name)
      }

      messagePathView.text = context.getString(R.string.item_info_path,
          path)

      val ext = FileUtils.getExtension(path)
      var mimeType = MimeTypeMap.getSingleton()
          .getMimeTypeFromExtension(ext)
      if (mimeType == null) {
        mimeType = "*/$ext"
      }
      if (!TextUtils.isEmpty(mimeType)) {
        messageMimeTypeView.text = context
            .getString(R.string.item_info_mime_type, mimeType)
      }

      val size = Formatter
          .formatFileSize(App.context!!, item.size())
      if (!TextUtils.isEmpty(size)) {
        messageSizeView.text =
            context.getString(R.string.item_info_size, size)
      }

      val dateAdded = item.dateAdded()
      // dateAdded is multiplied by 1000, so it is read as seconds, while dateModified goes
      // straight to Date as milliseconds; both use the default locale.
      val formattedDateAdded = SimpleDateFormat("MMM dd, yyyy HH:mm")
          .format(Date(dateAdded * 1000))
      if (!TextUtils.isEmpty(formattedDateAdded)) {
        messageDateAddedView.text = context.getString(
            R.string.item_info_date_added, formattedDateAdded)
      }

      val dateModified = item.dateModified()
      val formattedDateModified = SimpleDateFormat("MMM dd, yyyy " + "HH:mm")
          .format(Date(dateModified))
      if (!TextUtils.isEmpty(formattedDateModified)) {
        messageDateModifiedView.text = context.getString(
            R.string.item_info_date_modified, formattedDateModified)
      }

      messageOrientationView.text = context
          .getString(R.string.item_info_orientation, item.orientation)
    }

    AlertDialog.Builder(context)
        .setTitle(title)
        .setView(dialogLayout)
        .setPositiveButton(android.R.string.ok, OkButtonListener())
        .create()
        .show()
  }

  /**
   * open so subclasses can route to another destination.
   */
  open fun openSlideshowSettings() {
    NavHelper.findNavController(this)
        .navigate(R.id.action_mediaFragment_to_slideshowSettingsFragment, null, null)
  }

  /**
   * Forwards each Boolean straight to setActive.
   */
  class SlideshowModeObserver(val fragment: MediaPagerFragment) :
      Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
      fragment.mediaViewModel.setActive(value)
    }
  }

  /**
   * Deactivates the view model, then sets videoRequest to the item and straight back to null, so
   * observers active at that moment see the item once and later observers see only null.
   */
  class MediaItemObserver(val fragment: MediaPagerFragment) :
      Function1<MediaItem, Unit> {
    override fun invoke(mediaItem: MediaItem) {
      fragment.mediaViewModel.setActive(false)
      val videoRequest = fragment.mediaViewModel.videoRequest
      videoRequest.value = mediaItem
      videoRequest.value = null
    }
  }

  /**
   * With a slideshow running it is stopped, moved to the next item and scheduled again, so it
   * carries on; otherwise only setActive(false) takes effect.
   */
  class StopSlideshowAction(val fragment: MediaPagerFragment) :
      Function0<Unit> {
    override fun invoke() {
      fragment.mediaViewModel.setActive(false)
      val mediaViewModel = fragment.mediaViewModel
      if (mediaViewModel.isSlideshowRunning()) {
        mediaViewModel.stopSlideshow()
        mediaViewModel.moveToNext()
        mediaViewModel.scheduleNext()
      }
    }
  }

  /**
   * Copies each value into the view model's playbackFlag.
   */
  class PlaybackFlagObserver(val fragment: MediaPagerFragment) :
      Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
      fragment.mediaViewModel.playbackFlag.value = value
    }
  }

}
