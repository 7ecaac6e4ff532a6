package com.brivinor.media.pager

import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.brivinor.albums.AlbumsFragment
import com.brivinor.lightspeed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The pager's photos swipe, and its menu's Info, Set as and Delete do what they say. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaPagerMenuTest {

    @Test
    fun photosSwipeShowTheirDetailsAreSetAsAndTheLastOneDeletedLeavesThePager() {
        val activity = Vault.start()
        Vault.hide(Vault.file("DCIM/Snow/a.jpg", color = Color.RED))
        Vault.hide(Vault.file("DCIM/Snow/b.jpg", color = Color.GREEN))
        Vault.tap(activity)
        Vault.tap(activity, 0)
        val pager = Vault.current(activity) as MediaPagerComposeFragment
        val first = pager.mediaViewModel.currentItem!!.displayName
        // A one-finger swipe goes on to the other photo.
        Vault.swipe(Vault.find(activity.window.decorView, ComposeView::class.java)!!)
        assertNotEquals(first, pager.mediaViewModel.currentItem!!.displayName)
        // Info shows the photo's details, counted in its album.
        Vault.menu(activity).performIdentifierAction(R.id.item_info, 0)
        val details = ShadowDialog.getLatestDialog()
        assertEquals("2 / 2", details.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        details.dismiss()
        // Set as hands the photo to another app with the right to read it, and says its type.
        Vault.menu(activity).performIdentifierAction(R.id.setAs, 0)
        Vault.idle(300)
        val attach = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.action)
        assertTrue(attach.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("image/jpg", activity.contentResolver.getType(attach.data!!))
        // One photo deleted, then the last one: the pager closes, and so does the emptied album.
        Vault.menu(activity).performIdentifierAction(R.id.delete, 0)
        Vault.idle(3000)
        assertEquals(listOf(first), pager.mediaViewModel.uiState.value.items!!.map { it.displayName })
        Vault.menu(activity).performIdentifierAction(R.id.delete, 0)
        repeat(20) { if (Vault.current(activity) !is AlbumsFragment) Vault.idle() }
        assertTrue(Vault.current(activity) is AlbumsFragment)
    }
}
