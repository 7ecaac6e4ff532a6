/*
 * Gallery version of the zoom pager fragment. It supplies a fixed navigation action to the video
 * viewer and inflates the gallery menu. It handles the hide item only after the base class has
 * turned the menu selection down.
 */
package com.brivinor.zoom

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.wellenor.vaultyfree.R
import nav.NavAction
import nav.NavActionImpl
import host.HostActivity
import actions.MediaActions
import analytics.Analytics

class ZoomPagerGalleryFragment : ZoomPagerFragment() {
    @JvmField
    val navAction: NavAction = NavActionImpl(R.id.action_zoomPagerGalleryFragment_to_videoViewerFragment)

    override fun getVideoViewerAction(): NavAction {
        return navAction
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.zoom_gallery, menu)
    }

    /**
     * The base class gets the selection first, and any true result from it is returned unchanged.
     * The hide action needs a current media item, because a null value makes the !! throw.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (!super.onOptionsItemSelected(item)) {
            if (item.itemId == R.id.hide_item) {
                // The cast fails with ClassCastException if the fragment is hosted by any other
                // activity type.
                val hideActivity = requireActivity() as HostActivity
                val mediaItem = currentMediaItem!!
                MediaActions.hideItem(hideActivity, mediaItem, null)
                Analytics.trackEvent("ActionBar", "click", "hide", 0L)
                true
            } else {
                false
            }
        } else true
}
