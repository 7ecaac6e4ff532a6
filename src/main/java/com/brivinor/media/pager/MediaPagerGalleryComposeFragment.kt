/*
 * A media pager variant that uses MediaMenuHandler in place of the album menu and opens slideshow
 * settings through the gallery's own action. Everything else is inherited from
 * MediaPagerComposeFragment.
 */
package com.brivinor.media.pager

import androidx.core.view.MenuProvider
import androidx.navigation.fragment.findNavController
import com.brivinor.lightspeed.R
import app.mediapager.MediaMenuHandler

class MediaPagerGalleryComposeFragment : MediaPagerComposeFragment() {
    private val galleryMenuProvider = MediaMenuHandler(this)

    override fun getMenuProvider(): MenuProvider {
        return galleryMenuProvider
    }

    override fun navigateToSlideshowSettings() {
        // Open the gallery slideshow settings
        findNavController().navigate(R.id.action_mediaGalleryFragment_to_slideshowSettingsFragment)
    }
}
