package com.brivinor.media.pager

import android.database.DataSetObserver
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.appcompat.app.AppCompatActivity
import com.brivinor.data.ShareProvider
import app.ShareHost
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import app.events.EventDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.media3.ItemQuery
import app.media3.VaultMediaItem
import app.mediapager.BarVisibility
import app.mediapager.HideState
import app.mediapager.MediaPagerScreenState
import app.mediapager.MountSelectedHandler
import app.mediapager.PlayerCommand
import app.mediapager.SetCurrentPosition
import app.mediapager.SetPlaybackSpeed
import app.mediapager.SimpleCommand
import app.mediapager.VideoPlayerState
import app.mediapager.removeItemIfLastCoroutine
import app.mediapager.resetRemoveItemCoroutine
import app.mediapager.rotateItemCoroutine
import slideshow.ImageSlideQueue
import slideshow.SlideConfig
import slideshow.SlideshowUiState
import app.storage2.AlbumThumbnailCache
import app.media2.TaskRunnable
import util.KeepScreenOn
import java.io.File

class MediaPagerViewModel( private val settings: VaultLocation, private val analytics: EventDispatcher, private val slideshowController: ImageSlideQueue ) : ViewModel() {
  /**
   * Must be assigned before list-based commands run; handlers without an isInitialized check throw
   * UninitializedPropertyAccessException otherwise.
   */
  lateinit var mediaList: MutableLiveData<ItemQuery>
  
  var cachedList: ItemQuery? = null
  
  /**
   * Speed starts at 1.0; looping starts from the "video_loop_enabled" preference (default true),
   * the key the loop toggle writes back.
   */
  internal val _uiState: MutableStateFlow<MediaPagerScreenState> = MutableStateFlow(MediaPagerScreenState(videoPlayerState = VideoPlayerState(1.0F, (settings as AppSettings).prefs().getBoolean("video_loop_enabled", true))))
  
  public val uiState: MutableStateFlow<MediaPagerScreenState> = _uiState
  
  /**
   * Publishes the current media list into the UI state.
   */
  private fun updateUiStateSafely(): Unit {
    // Read once so the update lambda works on one snapshot; isMediaReady is true exactly when a
    // list is present.
    val currentItems: ItemQuery? = mediaList.value
    
    _uiState.update(object : Function1<MediaPagerScreenState, MediaPagerScreenState> {
      public override fun invoke(state: MediaPagerScreenState): MediaPagerScreenState {
        return state.copy(items = currentItems?.toList(), isMediaReady = (currentItems != null))
      }
      
    }
    )
  }
  
  /**
   * Returns the item at the current position, if any.
   */
  public val currentItem: VaultMediaItem?
    get() {
    val state: MediaPagerScreenState = _uiState.value
    return state.currentItem
  }
  
  /**
   * Returns the current pager position.
   */
  public fun getCurrentPosition(): Int {
    return _uiState.value.currentPosition
  }
  
  /**
   * Whether the current item's file is the file resolved for its collection.
   */
  public val isCurrentItemInFolder: Boolean
    get() {
    val currentItem: VaultMediaItem? = _uiState.value.currentItem
    if ((currentItem == null)) {
      return false
    }
    
    val collectionId: Int = currentItem.collection
    val locations: Array<IntRange?> = arrayOf(IntRange(collectionId, collectionId))
    
    // Uses a range covering only the item's collection and compares the resolved file with the
    // item's original file.
    val isSpecialFolder: Boolean = AlbumThumbnailCache.getThumbnailFile(locations, _uiState.value.activeCollectionId) == currentItem.originalFile
    return isSpecialFolder
    
  }
  
  /**
   * True while a slideshow runs (the pager menu then offers to stop it).
   */
  public fun isPlaying(): Boolean {
    return _uiState.value.isInSlideshowMode
  }

  /**
   * True once the fragment has handed over its list.
   */
  public val isMediaListInitialized: Boolean
    get() = this::mediaList.isInitialized

  /**
   * The album the pager was opened from, by its bucket id; the folder-thumbnail check compares
   * against it.
   */
  public fun setCollection(collectionId: Int): Unit {
    _uiState.value = _uiState.value.copy(activeCollectionId = collectionId)
  }

  /**
   * Republishes the list after a layout or system bar change.
   */
  public fun updateUi(): Unit {
    updateMediaIfReady()
  }

  /**
   * Clears the hide/unhide progress state.
   */
  public fun resetState(): Unit {
    _uiState.value = _uiState.value.copy(hideState = HideState())
  }
  
  public override fun onCleared(): Unit {
    // Observer cleanup applies only if a list was ever assigned; the UI reset and screen-on
    // clearing always run.
    if (this::mediaList.isInitialized) {
      mediaList.removeObserver(mediaListListener)
      unregisterDataSetObserver()
      cachedList = null
    }
    
    resetState()
    KeepScreenOn.clearWindow(null)
  }
  
  val mediaListListener: Observer<ItemQuery?> = Observer({ list: ItemQuery? ->
    
    if (list == null) {
      unregisterDataSetObserver()
      cachedList = null
      return@Observer
    }
    
    registerDataSetObserver(list)
    cachedList = list
    updateMediaIfReady()
  })
  
  val dataSetObserver: DataSetObserver = object : DataSetObserver() {
    public override fun onChanged(): Unit {
      // Refresh the current item when the list contents change
      updateMediaIfReady()
    }
    
    public override fun onInvalidated(): Unit {
      updateMediaIfReady()
    }
    
  }
  
  private var registeredList: ItemQuery? = null
  
  /**
   * Safely register the data set observer, ensuring we don't register multiple times
   */
  fun registerDataSetObserver(list: ItemQuery): Unit {
    // The same list is not registered twice, so one change does not refresh twice.
    if (registeredList == list) {
      // Observer already registered for this list
      return
    }
    
    // If registration throws, registeredList stays null because the unregister above already
    // cleared it.
    try {
      unregisterDataSetObserver()
      list.registerObserver(dataSetObserver)
      registeredList = list
    } catch (e: Exception) {
      // Handle potential registration issues silently
    }
    
  }
  
  /**
   * Safely unregister the data set observer
   */
  fun unregisterDataSetObserver(): Unit {
    if ((registeredList != null)) {
      try {
        registeredList!!.unregisterObserver(dataSetObserver)
      } catch (e: Exception) {
        // Handle potential unregistration issues silently
      } finally {
        // Cleared even when unregistering throws, so a later register for the same list is not
        // skipped.
        registeredList = null
      }
      
    }
    
  }
  
  public fun onSlideshowStateChanged(): Unit {
    // Only ever shows the bar during a slideshow; it never hides it.
    if ((uiState.value.isInSlideshowMode && !uiState.value.showBottomBar)) {
      showControls()
    }
    
  }
  
  private fun showControls(): Unit {
    _uiState.value = _uiState.value.copy(showBottomBar = true)
  }
  
  private fun hideControls(): Unit {
    _uiState.value = _uiState.value.copy(showBottomBar = false)
  }
  
  public fun onEvent(event: PlayerCommand, activity: AppCompatActivity?, fragment: Fragment): Unit {
    // Dispatch each command to its handler
    when (event) {
      SimpleCommand.pause -> handleUnhideItem(activity, fragment)
      SimpleCommand.stop -> handleMoveAndDelete(activity, fragment)
      SimpleCommand.seekForward -> handleShare(activity)
      SimpleCommand.repeat -> handleDeleteItem(activity, fragment)
      SimpleCommand.skipNext -> handleRotate(activity)
      SimpleCommand.rewind -> handleToggleVideoLoop()
      SimpleCommand.fullscreen -> handleFullscreen(activity)
      SimpleCommand.skipPrevious -> handleSetAsWallpaperOrContact(activity)
      SimpleCommand.shuffle -> handleExitFullscreen(activity)
      SimpleCommand.close -> handleHideControls(activity)
      SimpleCommand.seekBack -> handleStartSlideshow(activity)
      SimpleCommand.mute -> handleMuteToSlideshow(activity)
      SimpleCommand.unmute -> handleMuteOrControls(activity)
      SimpleCommand.play -> handleEditImage(activity)
      is SetCurrentPosition -> {
        val pos: Int = event.position
        setCurrentPosition(pos)
      }
      is SetPlaybackSpeed -> {
        val speed: Float = event.speed
        _uiState.update(object : Function1<MediaPagerScreenState, MediaPagerScreenState> {
          public override fun invoke(state: MediaPagerScreenState): MediaPagerScreenState {
            return state.copy(videoPlayerState = VideoPlayerState(speed, state.videoPlayerState.isLoopEnabled))
          }
          
        }
        )
      }
      else -> {
        TODO("$event not yet implemented")
      }
    }
  }
  
  private fun handleUnhideItem(activity: AppCompatActivity?, fragment: Fragment): Unit {
    // Hide or unhide the current item
    val currentItem: VaultMediaItem? = currentItem
    // -1 is only a placeholder; it is used only when an item exists.
    val itemId: Int = currentItem?.mediaStoreId ?: -1
    if ((currentItem != null)) {
      val barVisibility: BarVisibility = if (currentItem.isInVault) BarVisibility.UNHIDE else BarVisibility.HIDE
      
      EventDispatcher.dispatchEvent(analytics, "ActionBar", "click", if (currentItem.isInVault) "unhide" else "hide")
      
      // Vault items go through MountSelectedHandler; requireActivity throws if the fragment is
      // detached.
      if (currentItem.isInVault) {
        // Unhiding goes through MountSelectedHandler
        val fragmentManager: FragmentManager = fragment.requireActivity().getSupportFragmentManager()
        MountSelectedHandler(this, barVisibility, activity, currentItem, itemId, fragment, fragmentManager)
      } else {
        // For hide: perform operation directly
        hideOrUnhide(this, barVisibility, activity, currentItem, itemId, fragment, null)
      }
      
    }
    
  }
  
  private fun handleMoveAndDelete(activity: AppCompatActivity?, fragment: Fragment): Unit {
    // Move the current item to another folder
    val currentItem: VaultMediaItem? = currentItem
    if ((currentItem == null)) {
      return
    }
    
    val list: ItemQuery? = mediaList.value
    if ((list == null)) {
      return
    }
    
    // Size is read again in the callback: 10 before and 9 after means the item left this list, so
    // the position is adjusted. Otherwise nothing changes.
    val initialListSize: Int = list.size
    // Throws if the item has no file.
    val currentFile: File = currentItem.file!!
    val currentPath: String = currentFile.getPath()
    val currentFolder: String? = File(currentPath).getParent()
    
    ShareHost.databaseWorker.selectFolderAndMove(activity, currentFolder, mutableListOf(currentItem), {
      if ((list.size < initialListSize)) {
        onItemRemoved(currentItem.mediaStoreId)
      }
      
    })
  }
  
  private fun handleShare(activity: AppCompatActivity?): Unit {
    // Share the current item
    val currentItem: VaultMediaItem? = currentItem
    if ((currentItem != null)) {
      ShareHost.databaseWorker.shareSingle(activity, currentItem)
      EventDispatcher.dispatchEvent(analytics, "ActionBar", "click", "share")
    }
    
  }
  
  private fun handleDeleteItem(activity: AppCompatActivity?, fragment: Fragment): Unit {
    val list: ItemQuery? = mediaList.value
    if ((list == null)) {
      return
    }
    
    val currentItem: VaultMediaItem? = currentItem
    if ((currentItem != null)) {
      ShareHost.databaseWorker.delete(activity, currentItem, {
        // The media cache refills the list after the delete, so the step after an unhide follows:
        // the item leaves the list, and the last one leaves the pager.
        viewModelScope.launch { removeItemIfLastCoroutine(currentItem.mediaStoreId, fragment) }
      })
    }
    
    EventDispatcher.dispatchEvent(analytics, "ActionBar", "click", "delete")
  }
  
  private fun handleSetAsWallpaperOrContact(activity: AppCompatActivity?): Unit {
    // Set as wallpaper or contact
    ShareProvider.setAsWallpaperOrContact(activity ?: return, currentItem, analytics)
  }
  
  private fun handleEditImage(activity: AppCompatActivity?): Unit {
    // Edit the current image
    ShareProvider.editImage(activity, currentItem, settings, analytics)
  }
  
  private fun handleRotate(activity: AppCompatActivity?): Unit {
    // Rotate the current item
    EventDispatcher.dispatchEvent(analytics, "ActionBar", "click", "rotate")
    
    // The position can be -1 after the last remaining item was removed.
    val currentPos: Int = getCurrentPosition()
    if ((currentPos >= 0) && this::mediaList.isInitialized) {
      val list: ItemQuery? = mediaList.value
      val currentItem: VaultMediaItem? = if (list != null) list.getOrNull(currentPos) else null
      if ((currentItem != null)) {
        viewModelScope.launch {
          if (activity != null) rotateItemCoroutine(currentItem, activity)
        }
      }
      
    }
    
  }
  
  private fun handleToggleVideoLoop(): Unit {
    // Toggle video loop
    _uiState.update(object : Function1<MediaPagerScreenState, MediaPagerScreenState> {
      public override fun invoke(state: MediaPagerScreenState): MediaPagerScreenState {
        val currentVideoState: VideoPlayerState = state.videoPlayerState
        val newLoopState: Boolean = !currentVideoState.isLoopEnabled
        
        (settings as AppSettings).saveBoolean("video_loop_enabled", newLoopState)
        
        val updatedVideoState: VideoPlayerState = VideoPlayerState(currentVideoState.playbackSpeed, newLoopState)
        return state.copy(videoPlayerState = updatedVideoState)
      }
      
    }
    )
  }
  
  private fun handleFullscreen(activity: AppCompatActivity?): Unit {
    // Enter fullscreen mode
    _uiState.update(object : Function1<MediaPagerScreenState, MediaPagerScreenState> {
      public override fun invoke(state: MediaPagerScreenState): MediaPagerScreenState {
        return state.copy(enterFullscreen = true)
      }
      
    }
    )
    showControls()
    // During a slideshow the screen-on flag is already set when it starts.
    if (!uiState.value.isInSlideshowMode) {
      try {
        // A null activity throws inside the try and is swallowed, so the flag is simply not set.
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        KeepScreenOn.window = activity.window
      } catch (e: Exception) {
        // Handle window service exception silently
      }
      
    }
    
  }
  
  private fun handleExitFullscreen(activity: AppCompatActivity?): Unit {
    // Exit fullscreen mode.
    _uiState.update(object : Function1<MediaPagerScreenState, MediaPagerScreenState> {
      public override fun invoke(state: MediaPagerScreenState): MediaPagerScreenState {
        return state.copy(enterFullscreen = false)
      }
      
    }
    )
    // In slideshow mode the controls and screen-on flag stay as they are; stopping the slideshow
    // clears them.
    if (!uiState.value.isInSlideshowMode) {
      hideControls()
      KeepScreenOn.clearWindow(activity)
    }
    
  }
  
  private fun handleHideControls(activity: AppCompatActivity?): Unit {
    // Leave fullscreen and hide controls
    _uiState.update(object : Function1<MediaPagerScreenState, MediaPagerScreenState> {
      public override fun invoke(state: MediaPagerScreenState): MediaPagerScreenState {
        return state.copy(enterFullscreen = false)
      }
      
    }
    )
    if (!uiState.value.isInSlideshowMode) {
      hideControls()
      KeepScreenOn.clearWindow(activity)
    }
    
  }
  
  private fun handleStartSlideshow(activity: AppCompatActivity?): Unit {
    // Start slideshow
    
    val list: ItemQuery? = mediaList.value
    // Nothing starts without items or with a negative position.
    if (((list == null) || list.isEmpty())) {
      return
    }
    
    // Cache current position for use in slideshow
    val startPosition: Int = getCurrentPosition()
    if (startPosition < 0) {
      return
    }
    
    // Set up callback to sync UI when slideshow changes position
    slideshowController.onPageChanged = object : Function1<Int, Unit> {
      public override fun invoke(slideshowPosition: Int): Unit {
        // Update MediaPagerFragment UI when slideshow changes items
        setCurrentPosition(slideshowPosition)
      }
      
    }
    
    // Set slideshow mode and fit to screen
    _uiState.update(object : Function1<MediaPagerScreenState, MediaPagerScreenState> {
      public override fun invoke(state: MediaPagerScreenState): MediaPagerScreenState {
        return state.copy(
          isInSlideshowMode = true,
          fitToScreen = (settings as AppSettings).prefs().getBoolean("fit_to_screen_slideshow", false)
        )
        
      }
      
    }
    )
    
    // Snapshot of the items shown by the slideshow
    val mediaItems: List<VaultMediaItem> = list.toList()
    val slideshowItems: List<VaultMediaItem> = mediaItems
    
    // Initial index clamped to the item range
    var initialIndex: Int = if (slideshowItems.isEmpty()) 0 else startPosition.coerceIn(0, slideshowItems.size - 1)
    
    // Move past items the slideshow skips, unless every item would be skipped
    if (slideshowItems.isNotEmpty() && slideshowController.playVideosInSlideshow && !slideshowController.twoWayVideoPlayInSlideshow) {
      var adjusted: Int = -1
      if (!slideshowController.allSkippable(slideshowItems)) {
        val seen: MutableSet<Int> = LinkedHashSet()
        var attempts = 0
        // Advances with wraparound: 5 items starting at 3, with 3 and 4 skippable, gives index 0.
        // The seen set and attempts cap stop after one full cycle.
        while ((attempts < slideshowItems.size && slideshowController.skipSlide(slideshowItems.get(initialIndex)))) {
          initialIndex = (initialIndex + 1) % slideshowItems.size
          if (seen.contains(initialIndex)) {
            break
          }
          seen.add(initialIndex)
          attempts++
        }
        // After a full cycle of skips, fall back to the clamped start position.
        if (attempts >= slideshowItems.size) {
          adjusted = startPosition.coerceIn(0, slideshowItems.size - 1)
        }
      } else {
        adjusted = startPosition.coerceIn(0, slideshowItems.size - 1)
      }
      
      if ((adjusted != -1)) {
        initialIndex = adjusted
      }
      
    }
    
    // Interval and random order are read now; later setting changes do not reach a running
    // slideshow.
    slideshowController.uiState.update(object : Function1<SlideshowUiState, SlideshowUiState> {
      public override fun invoke(s: SlideshowUiState): SlideshowUiState {
        return s.copy(
          mediaItems = slideshowItems,
          index = initialIndex,
          isPlaying = true,
          config = SlideConfig(slideshowController.slideIntervalMs, slideshowController.shuffle)
        )
      }
      
    }
    )
    
    // Show controls
    showControls()
    onSlideshowStateChanged()
    
    // Keep screen on during slideshow
    try {
      activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
      KeepScreenOn.window = activity.window
    } catch (e: Exception) {
      // Handle window service exception silently
    }
    
  }
  
  private fun handleMuteToSlideshow(activity: AppCompatActivity?): Unit {
    stopSlideshow(activity)
  }
  
  private fun stopSlideshow(activity: AppCompatActivity?): Unit {
    // Exit slideshow mode while preserving current item
    
    // Preserve current item before exiting slideshow
    val currentSlideshowIndex: Int = slideshowController.readonlyUiState.value.index
    
    slideshowController.uiState.update(object : Function1<SlideshowUiState, SlideshowUiState> {
      public override fun invoke(s: SlideshowUiState): SlideshowUiState {
        return s.copy(isPlaying = false)
      }
      
    }
    )
    slideshowController.skipPending = false
    
    // Update MediaPagerFragment state to match slideshow
    _uiState.update(object : Function1<MediaPagerScreenState, MediaPagerScreenState> {
      public override fun invoke(state: MediaPagerScreenState): MediaPagerScreenState {
        return state.copy(
          showBottomBar = false,
          isInSlideshowMode = false,
          enterFullscreen = false,
          updateBottomAdapter = currentSlideshowIndex,
          fitToScreen = false
        )
        
      }
      
    }
    )
    
    // Sync currentPosition with the preserved item
    if (currentSlideshowIndex >= 0) {
      setCurrentPosition(currentSlideshowIndex)
    }
    
    hideControls()
    KeepScreenOn.clearWindow(activity)
  }
  
  public fun dismissDialog(fragment: Fragment): Unit {
    _uiState.value = _uiState.value.copy(hideState = HideState())
    
    // Navigate back using NavController
    val navController: NavController = NavHostFragment.findNavController(fragment)
    // Pops the pager screen too, back to the album it was opened from.
    navController.popBackStack(com.brivinor.lightspeed.R.id.mediaPagerComposeFragment, true)
    
  }
  
  private fun handleMuteOrControls(activity: AppCompatActivity?): Unit {
    // Stop a visible slideshow, otherwise toggle the controls
    if (slideshowController.readonlyUiState.value.isPlaying) {
      stopSlideshow(activity)
      return
    }
    
    toggleControls()
  }
  
  public fun toggleControls(): Unit {
    val isShown: Boolean = _uiState.value.showBottomBar
    _uiState.value = _uiState.value.copy(showBottomBar = !isShown)
  }
  
  /**
   * Removes the item with the given media id from the list and adjusts the position.
   */
  fun onItemRemoved(removedMediaId: Int): Unit {
    // Searches by media id and removes only the first match; an unknown id changes nothing.
    if (!this::mediaList.isInitialized) {
      return
    }
    
    val currentList: ItemQuery? = mediaList.value
    if ((currentList == null)) {
      return
    }
    
    // Find the removal index and current position
    var removalIndex: Int = -1
    var currentIndex = 0
    for (item: VaultMediaItem in currentList) {
      if (item.mediaStoreId == removedMediaId) {
        removalIndex = currentIndex
        break
      }
      currentIndex++
    }
    if (removalIndex < 0) {
      return
    }
    
    // Capture current state for position restoration
    val originalPosition: Int = getCurrentPosition()
    
    // Set before removal so observers can see which index disappeared.
    _uiState.value = _uiState.value.copy(removeItem = removalIndex)
    
    // Calculate the correct new position once
    val newPosition: Int = if ((removalIndex < originalPosition)) {
      originalPosition - 1
    } else if ((removalIndex == originalPosition) && (originalPosition >= currentList.size - 1)) {
        // If removing last item, go to previous
        if (currentList.size > 1) Math.max(0, currentList.size - 2) else -1
      } else {
        originalPosition
      }
    
    // Remove the item directly
    currentList.removeAt(removalIndex)
    
    // Notify observers
    currentList.notifyChanged()
    
    // Only update position if it actually changed
    if ((newPosition != originalPosition)) {
      setCurrentPosition(newPosition)
    }
    
    // Force UI refresh after removal
    updateMediaIfReady()
    
    viewModelScope.launch {
      resetRemoveItemCoroutine()
    }
  }
  
  /**
   * Updates the current position and triggers necessary UI updates
   */
  public fun setCurrentPosition(position: Int): Unit {
    // Update position in state
    _uiState.value = _uiState.value.copy(currentPosition = position)
    
    // Update the current item in state safely
    updateMediaIfReady()
  }
  
  /**
   * Updates the UI state when media list becomes available or changes
   */
  fun updateMediaIfReady(): Unit {
    // Without a list, readiness is cleared right away instead of publishing items.
    if (!this::mediaList.isInitialized) {
      // Mark media as not ready if no media list is available
      _uiState.value = _uiState.value.copy(isMediaReady = false)
      return
    }
    
    // Use viewModelScope for proper lifecycle management
    viewModelScope.launch {
      updateUiStateSafely()
    }
  }
  
  public companion object {
    public const val DEFAULT_POSITION: Int = 0
    
    /**
     * Shows progress before Move.hide starts; the completion callback clears it again.
     */
    @JvmStatic
    public fun hideOrUnhide(viewModel: MediaPagerViewModel, barVisibility: BarVisibility, activity: AppCompatActivity?, mediaItem: VaultMediaItem, mediaId: Int, fragment: Fragment, file: File?): Unit {
      try {
        // Set immediate feedback state before starting the operation
        viewModel._uiState.value = viewModel._uiState.value.copy(
          hideState = HideState(
            operationType = barVisibility,
            message = if (barVisibility == BarVisibility.HIDE) "Hiding..." else "Unhiding..."
          )
        )
        
        // The file argument can be null; the hide path passes null.
        ShareHost.databaseWorker.hide(activity, mediaItem, file, (viewModel.settings as AppSettings).getVaultLocation(), TaskRunnable(viewModel, activity, barVisibility, mediaId, fragment), false, {
          viewModel.resetState()
        })
        
      } catch (e: Exception) {
        // Set error state with feedback.
        val errorMessage: String = "Failed to " + (if (barVisibility == BarVisibility.HIDE) "hide" else "restore") + " item"
        // The error keeps the current operation type and is then cleared by the launched reset.
        viewModel._uiState.value = viewModel._uiState.value.copy(hideState = viewModel._uiState.value.hideState.copy(error = errorMessage, isSuccess = false))
        
        // Clear the error state
        viewModel.viewModelScope.launch {
          viewModel.resetState()
        }
      }
      
    }
    
  }
  
}
