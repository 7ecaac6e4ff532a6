package com.brivinor.main

import android.view.View
import android.view.ViewGroup
import app.albums.view.AlbumItemView
import com.brivinor.lightspeed.R
import com.brivinor.media.pager.MediaPagerComposeFragment
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoverTest {

    @Test
    fun tappingThePagerTitleMakesThePhotoTheAlbumsCover() {
        val vault = VaultScreen("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg").apply { hideFirstGalleryAlbum() }
        vault.waitFor("the vault") { vault.vaultFiles().size == 2 }
        vault.back()
        vault.openVaultAlbum(2)
        vault.back()
        val cover = { ((vault.list().getChildAt(0) as ViewGroup).getChildAt(0) as AlbumItemView).item!!.volume!!.file!!.name }
        vault.waitFor("the album's cover") { cover() != null }
        val first = cover()
        vault.openVaultAlbum(2)
        (0..1).first { index ->
            vault.tapItem(index)
            val shown = (vault.screen() as MediaPagerComposeFragment).mediaViewModel.currentItem!!.file!!.name
            if (shown == first) vault.back()
            shown != first
        }
        (vault.activity.findViewById<View>(R.id.title).parent as View).performClick()
        vault.back()
        vault.back()
        vault.waitFor("the chosen cover") { cover() != first }
        assertNotEquals(first, cover())
    }
}
