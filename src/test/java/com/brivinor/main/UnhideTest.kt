package com.brivinor.main

import android.content.DialogInterface
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.brivinor.DeviceGallery
import com.brivinor.lightspeed.R
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UnhideTest {

    @Test
    fun unhidingPutsThePhotoBackAtItsPlaceAndEmptiesTheVault() {
        val vault = VaultScreen("DCIM/Camera/a.jpg")
        val original = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg")
        val bytes = original.readBytes()
        vault.hideFirstGalleryAlbum()
        vault.waitFor("the vault") { vault.vaultFiles().size == 1 && DeviceGallery.files().isEmpty() }
        vault.back()
        vault.openVaultAlbum(1)
        vault.pressItem(0)
        vault.actionMode().menu.performIdentifierAction(R.id.hide, 0)
        vault.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val volumes = listView(dialog.window!!.decorView)!!
        volumes.performItemClick(volumes.adapter.getView(0, null, volumes), 0, volumes.adapter.getItemId(0))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        vault.waitFor("the photo back in the gallery") { original in DeviceGallery.files() && vault.vaultFiles().isEmpty() }
        assertArrayEquals(bytes, original.readBytes())
        // The emptied album closes on the albums screen, which has none left.
        vault.waitFor("the empty vault") { vault.screen() is com.brivinor.albums.AlbumsFragment && vault.activity.findViewById<View>(R.id.empty).isShown }
    }

    private fun listView(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listView(group.getChildAt(it)) } }
}
