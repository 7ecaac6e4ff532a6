/*
 * Rebuilds the pager's one required integer position from a Bundle or a SavedStateHandle, both
 * keyed "ARG_POSITION", and throws IllegalArgumentException when the key is absent.
 */
package com.brivinor.media.pager

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

class MediaPagerGalleryComposeFragmentArgs ( val position: Int ) {
  companion object {
    @JvmStatic public fun fromBundle ( bundle: Bundle ) : MediaPagerGalleryComposeFragmentArgs {
      // Set before any read, so values are unpacked with this class's loader.
      bundle.classLoader = MediaPagerGalleryComposeFragmentArgs::class.java.classLoader 
      val `__position` : Int
      if(bundle.containsKey("ARG_POSITION")) {
        // Read only after the containsKey check, since getInt would quietly return 0 for a missing
        // key.
        `__position` = bundle.getInt("ARG_POSITION")
      } else {
        throw IllegalArgumentException("Required argument \"ARG_POSITION\" is missing and does not have an android:defaultValue")
      }

      return MediaPagerGalleryComposeFragmentArgs(`__position`)
    }

    @JvmStatic public fun fromSavedStateHandle (savedStateHandle: SavedStateHandle) : MediaPagerGalleryComposeFragmentArgs {
      val `__position` : Int?
      if(savedStateHandle.contains("ARG_POSITION")) {
        `__position` = savedStateHandle["ARG_POSITION"]
        // A key that is present but mapped to null fails here, separately from the missing-key
        // case.
        if (`__position` == null) {
          throw IllegalArgumentException("Argument \"ARG_POSITION\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"ARG_POSITION\" is missing and does not have an android:defaultValue")
      }

      return MediaPagerGalleryComposeFragmentArgs(`__position`)
    }
  }
}
