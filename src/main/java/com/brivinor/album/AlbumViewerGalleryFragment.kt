package com.brivinor.album

import com.brivinor.lightspeed.R

/**
 * The album screen for the device gallery (collection -1) rather than the vault.
 */
class AlbumViewerGalleryFragment : AlbumViewerFragment() {

    override fun collectionId(): Int = -1

    override fun pagerAction(): Int = R.id.action_albumViewerGalleryFragment_to_mediaPagerGalleryFragment
}
