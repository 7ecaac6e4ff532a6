package com.brivinor.sharetohide

import android.content.Intent
import android.net.Uri
import com.brivinor.DeviceGallery
import com.brivinor.data.Provider
import com.brivinor.main.VaultScreen
import com.brivinor.media.pager.Vault
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareInTest {

    /** Another app shares into the vault; returns the message the app shows when it is done. */
    private fun share(vault: VaultScreen, intent: Intent): String {
        intent.setClass(vault.activity, MediaMoverActivity::class.java)
        val share = Robolectric.buildActivity(MediaMoverActivity::class.java, intent).setup().get()
        vault.waitFor("the share to finish") { share.isFinishing && ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    private fun collections(): List<Int> = Vault.app.contentResolver.query(Provider.getContentUri(Vault.app), arrayOf("collection"), null, null, null)!!
        .use { c -> List(c.count) { c.moveToNext(); c.getInt(0) } }

    @Test
    fun aPhotoSharedAsAFileGoesToTheAlbumsAndANoteHidesNothing() {
        val vault = VaultScreen()
        val photo = DeviceGallery.addPhoto("Download/shared.jpg")
        val hidden = share(vault, Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)))
        assertEquals(vault.activity.resources.getQuantityText(2131886096, 1).toString(), hidden)
        vault.waitFor("the photo's row") { collections().isNotEmpty() }
        assertEquals(listOf(Vault.settings().vaultId), collections())

        ShadowToast.reset()
        val note = share(vault, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "a note"))
        assertEquals(vault.activity.resources.getQuantityText(2131886097, 0).toString(), note)
        assertEquals(1, collections().size)
    }
}
