/*
 * Drives a slideshow held in uiState. A coroutine started at construction waits the state's config
 * interval while playing, then calls advance. advance moves index through nextIndex and, unless
 * every item is skippable, steps past items that skipSlide rejects. Video flags are read from
 * settings once. onPageChanged receives the index that advance settles on.
 */
package slideshow

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.media3.VaultMediaItem
import com.brivinor.di.settings.AppSettings
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ImageSlideQueue(settings: AppSettings) : ViewModel() {
  var onPageChanged: ((Int) -> Unit)? = null

  var skipPending = false
  val slideIntervalMs: Long
  val shuffle: Boolean

  val playVideosInSlideshow: Boolean
  val twoWayVideoPlayInSlideshow: Boolean

  init {
    val appSettings = settings
    slideIntervalMs = (appSettings.readInt("slideshow_speed", 5) * 1000).toLong()
    shuffle = appSettings.readBoolean("randomize_slideshow", false)
    playVideosInSlideshow = appSettings.prefs().getBoolean("play_videos_in_slideshow", false)
    twoWayVideoPlayInSlideshow = appSettings.readBoolean("use_default_media_player", true)
  }

  val random = Random(System.currentTimeMillis())

  /**
   * Starts empty and paused, so the timer loop does nothing until a caller fills in items and sets
   * isPlaying.
   */
  val uiState = MutableStateFlow(SlideshowUiState(
    items = emptyList(),
    mediaItems = emptyList(),
    index = 0,
    isPlaying = false,
    config = SlideConfig(3000L, false)
  ))
  val readonlyUiState = uiState.asStateFlow()

  init {
    viewModelScope.launch {
      // While playing, each slide (index) starts a fresh wait of the configured interval before
      // advance; stopping, or a new index, cancels the wait.
      readonlyUiState.map { Pair(it.isPlaying, it.index) }.distinctUntilChanged().collectLatest { (playing, _) ->
        if (playing) {
          // The interval is read when each wait begins, so a config change alone doesn't restart a
          // running wait.
          delay(uiState.value.config.intervalMs)
          // The next wait starts only if advance changes index. With one item in sequential order
          // the index stays 0, so no further advance happens.
          advance()
        }
      }
    }
  }

  fun advance() {
    uiState.update { current ->
      var state = current
      var size = state.mediaItems.size
      if (size != 0) {
        // When every item would be skipped, skipping is ignored and the plain next index is used.
        if (!allSkippable(state.mediaItems)) {
          // Stop once a candidate repeats or every item was tried
          val visited: MutableSet<Int> = LinkedHashSet()
          var attempts = 0
          var nextItem: VaultMediaItem? = null
          do {
            val currentEntry = state.mediaItems.getOrNull(state.index)
            // With both video flags on and skipPending set, a current video keeps its place and
            // nothing is notified.
            if (currentEntry != null && currentEntry.isVideo &&
              playVideosInSlideshow &&
              twoWayVideoPlayInSlideshow &&
              skipPending
            ) {
              return@update state
            }
            val proposedNext = nextIndex(state)
            // Shuffle may propose the same index twice, so a repeat ends the search.
            if (visited.contains(proposedNext)) {
              break
            }
            visited.add(proposedNext)
            state = state.copy(index = proposedNext)
            nextItem = state.mediaItems.getOrNull(proposedNext)
            attempts++
          } while (skipSlide(nextItem) && attempts < size)

          size--
          val clamped = state.index.coerceIn(0, size)
          onPageChanged?.invoke(clamped)
          state = state.copy(index = clamped)
        } else {
          val next = nextIndex(state)
          onPageChanged?.invoke(next)
          state = state.copy(index = next)
        }
      }
      state
    }
  }

  fun allSkippable(entries: List<VaultMediaItem>): Boolean {
    if (entries.isEmpty()) {
      return false
    }
    return entries.all { skipSlide(it) }
  }

  fun nextIndex(state: SlideshowUiState): Int {
    val mediaItems = state.mediaItems
    val index = state.index
    val size = mediaItems.size
    if (state.config.shuffle) {
      if (size > 1) {
        // Draw uniformly from [0, size) until the result differs from the current index
        while (true) {
          if (size <= 0) {
            break
          }
          val candidate: Int
          if (size <= 0 && size != Int.MIN_VALUE) {
            var value: Int
            do {
              value = random.nextInt()
            } while (value < 0 || value >= size)
            candidate = value
          } else if ((-size and size) == size) {
            val bitCount = 31 - Integer.numberOfLeadingZeros(size)
            candidate = (-bitCount shr 31) and (random.nextInt() ushr (32 - bitCount))
          } else {
            var bits: Int
            var value: Int
            do {
              // Other sizes take a non-negative 31-bit value modulo size and redraw when it lies
              // in the last incomplete block, so every index is equally likely.
              bits = random.nextInt() ushr 1
              value = bits % size
            } while (size - 1 + (bits - value) < 0)
            candidate = value
          }
          if (candidate != index) {
            return candidate
          }
        }
        throw IllegalArgumentException("Random range is empty: [0, $size).")
      }
      return 0
    }
    val next = index + 1
    if (next >= 0 && next < size) {
      return next
    }
    // Sequential order wraps around: index 2 of 3 items gives 0.
    if (next >= size) {
      return 0
    }
    if (next < 0) {
      return size - 1
    }
    return index
  }

  /**
   * True only for a video while playVideosInSlideshow is on and twoWayVideoPlayInSlideshow is off.
   * Null gives false.
   */
  fun skipSlide(item: VaultMediaItem?): Boolean =
    item?.isVideo == true
      && playVideosInSlideshow
      && !twoWayVideoPlayInSlideshow

}
