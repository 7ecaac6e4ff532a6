/*
 * Exposes the one navigation action from the media pager gallery to slideshow settings, which
 * carries no arguments.
 */
package com.brivinor.media.pager

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.swipe.screenlocktest.R

/**
 * The private constructor means callers use only the companion.
 */
class MediaPagerGalleryComposeFragmentDirections private constructor() {
  companion object {
    public fun actionMediaPagerGalleryFragmentToSlideshowSettingsFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_mediaPagerGalleryFragment_to_slideshowSettingsFragment)
  }
}
