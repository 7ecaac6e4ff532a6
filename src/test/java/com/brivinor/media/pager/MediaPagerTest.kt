package com.brivinor.media.pager

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.brivinor.lightspeed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The album's items open in the pager where the album screen sends them: a photo with its name
 * on the toolbar that zooms on a double tap, a video that plays with its controls, an animated GIF;
 * the slideshow moves on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaPagerTest {

    @Test
    fun aPhotoAVideoAndAGifTappedInTheirAlbumOpenInThePager() {
        val activity = Vault.start()
        Vault.hide(Vault.file("DCIM/Trips/beach.jpg", color = Color.BLUE))
        Vault.hide(Vault.file("DCIM/Trips/cave.jpg", color = Color.GRAY))
        Vault.hide(Vault.file("DCIM/Trips/clip.mp4", bytes = Vault.app.resources.openRawResource(R.raw.tutorial).use { it.readBytes() }))
        Vault.hide(Vault.file("DCIM/Trips/wave.gif", bytes = animatedGif()))
        Vault.tap(activity)
        val seen = ArrayList<String>()
        for (index in 0..3) {
            Vault.tap(activity, index)
            val pager = Vault.current(activity) as MediaPagerComposeFragment
            val item = pager.mediaViewModel.currentItem!!
            seen.add(item.displayName)
            assertEquals(item.displayName, activity.findViewById<TextView>(R.id.subtitle).text.toString())
            val player = Vault.find(activity.window.decorView, PlayerView::class.java)
            if (item.isVideo) {
                assertTrue(player!!.player!!.playWhenReady)
                assertTrue(player.useController)
                // The video is read through the vault's provider and plays; its play/pause button
                // pauses it and plays it again.
                val video = player.player!!
                val playPause = player.findViewById<View>(androidx.media3.ui.R.id.exo_play_pause)
                // Robolectric's pipe is a plain file, so the player may read the provider's pipe
                // before the export has written it; as a user would, the test then taps play again.
                repeat(20) {
                    if (video.playerError != null) playPause.performClick()
                    if (video.playbackState != Player.STATE_READY) Vault.idle(300)
                }
                assertEquals("player error: " + video.playerError?.cause, Player.STATE_READY, video.playbackState)
                playPause.performClick()
                assertFalse(video.playWhenReady)
                playPause.performClick()
                assertTrue(video.playWhenReady)
                // A tap on the video also brings up the bottom bar.
                player.performClick()
                Vault.idle(300)
                assertTrue(pager.mediaViewModel.uiState.value.showBottomBar)
            } else {
                assertNull(player)
            }
            if (item.displayName == "beach.jpg") {
                // A double tap zooms the photo in: its blue covers more of the screen.
                val page = Vault.find(activity.window.decorView, ComposeView::class.java)!!
                val before = Vault.pixels(page, Color.BLUE)
                Vault.doubleTap(page)
                assertTrue(Vault.pixels(page, Color.BLUE) > before)
            }
            // An animated GIF is handed to the app's GIF loader in a view of its own.
            assertEquals(item.isGif, Vault.find(activity.window.decorView, ImageView::class.java) { it.tag == item } != null)
            activity.onBackPressedDispatcher.onBackPressed()
            Vault.idle()
        }
        assertEquals(setOf("beach.jpg", "cave.jpg", "clip.mp4", "wave.gif"), seen.toSet())

        // The menu's "Start slideshow" moves the pager on by itself; the item then offers to stop it.
        Vault.tap(activity, seen.indexOfFirst { it.endsWith(".jpg") })
        val pager = Vault.current(activity) as MediaPagerComposeFragment
        val start = pager.mediaViewModel.currentItem!!.displayName
        val toggle = Vault.menu(activity).let { menu -> (0 until menu.size()).map { menu.getItem(it) }.single { it.title == "Start slideshow" } }
        Vault.menu(activity).performIdentifierAction(toggle.itemId, 0)
        // One slide interval (5 s by default) and a bit.
        Vault.idle(7000)
        assertTrue(pager.mediaViewModel.uiState.value.isInSlideshowMode)
        assertNotEquals(start, pager.mediaViewModel.currentItem!!.displayName)
        assertEquals("Stop slideshow", Vault.menu(activity).findItem(toggle.itemId).title)
    }

    /** A 1x1 GIF of two frames that loops (the NETSCAPE2.0 block), with a comment for size. */
    private fun animatedGif(): ByteArray {
        val frame = intArrayOf(0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0)
        val head = intArrayOf(0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x80, 0, 0, 0, 0, 0, 255, 255, 255) +
            intArrayOf(0x21, 0xFF, 11) + "NETSCAPE2.0".map { it.code } + intArrayOf(3, 1, 0, 0, 0) +
            intArrayOf(0x21, 0xFE, 200) + IntArray(200) { 'x'.code } + intArrayOf(0)
        return (head + frame + frame + intArrayOf(0x3B)).map { it.toByte() }.toByteArray()
    }
}
