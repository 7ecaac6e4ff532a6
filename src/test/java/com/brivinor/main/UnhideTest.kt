package com.brivinor.main

import android.content.DialogInterface
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.brivinor.DeviceGallery
import com.brivinor.lightspeed.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UnhideTest {

    private fun unhideDialog(vault: VaultScreen): AlertDialog {
        vault.actionMode().menu.performIdentifierAction(R.id.hide, 0)
        vault.idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun unhidingPutsThePhotoBackAtItsPlaceAndEmptiesTheVault() {
        val vault = VaultScreen("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg")
        val originals = listOf("a.jpg", "b.jpg").map { File(Environment.getExternalStorageDirectory(), "DCIM/Camera/$it") }
        val bytes = originals.map { it.readBytes() }
        vault.hideAndSelectFirst()
        unhideDialog(vault).cancel()
        vault.idle(2000)
        assertEquals(2, vault.vaultFiles().size)

        // "This time" unhides without keeping the place, so the next unhide asks again.
        val thisTime = unhideDialog(vault).getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(vault.activity.getString(R.string.this_time), thisTime.text)
        thisTime.performClick()
        vault.waitFor("one photo back in the gallery") { DeviceGallery.files().size == 1 && vault.vaultFiles().size == 1 }
        vault.waitFor("the other photo") { vault.list().childCount == 1 }
        vault.pressItem(0)
        val dialog = unhideDialog(vault)
        val volumes = listView(dialog.window!!.decorView)!!
        volumes.performItemClick(volumes.adapter.getView(0, null, volumes), 0, volumes.adapter.getItemId(0))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        vault.waitFor("the photos back in the gallery") { DeviceGallery.files().containsAll(originals) && vault.vaultFiles().isEmpty() }
        assertEquals(bytes.map { it.toList() }, originals.map { it.readBytes().toList() })
        // The emptied album closes on the albums screen, which has none left.
        vault.waitFor("the empty vault") { vault.screen() is com.brivinor.albums.AlbumsFragment && vault.activity.findViewById<View>(R.id.empty).isShown }
    }

    private fun listView(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listView(group.getChildAt(it)) } }
}
