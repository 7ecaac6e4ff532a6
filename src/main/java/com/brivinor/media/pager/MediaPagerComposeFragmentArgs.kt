/*
 * Reads the pager's required start position from navigation arguments, taken either from a Bundle
 * or from a SavedStateHandle. Both use the same ARG_POSITION key that MediaPagerComposeFragment
 * reads directly.
 */
package com.brivinor.media.pager

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class MediaPagerComposeFragmentArgs(
  /**
   * The position.
   */
  public val position: Int,
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): MediaPagerComposeFragmentArgs {
      // The class loader is set before reading so the Bundle can unparcel its contents.
      bundle.setClassLoader(MediaPagerComposeFragmentArgs::class.java.classLoader)
      val __position : Int
      // Unlike the fragment's own read, which falls back to 0, a missing key throws
      // IllegalArgumentException here.
      if (bundle.containsKey("ARG_POSITION")) {
        __position = bundle.getInt("ARG_POSITION")
      } else {
        throw IllegalArgumentException("Required argument \"ARG_POSITION\" is missing and does not have an android:defaultValue")
      }
      return MediaPagerComposeFragmentArgs(__position)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        MediaPagerComposeFragmentArgs {
      val __position : Int?
      if (savedStateHandle.contains("ARG_POSITION")) {
        __position = savedStateHandle["ARG_POSITION"]
        // A key that is present but holds null is also rejected, because the position is a
        // non-null Int.
        if (__position == null) {
          throw IllegalArgumentException("Argument \"ARG_POSITION\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"ARG_POSITION\" is missing and does not have an android:defaultValue")
      }
      return MediaPagerComposeFragmentArgs(__position)
    }
  }
}
