package com.brivinor.main

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.brivinor.lightspeed.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MoveTest {

    @Test
    fun movingPhotosIntoANewAlbumAndThenIntoThatExistingAlbum() {
        val vault = VaultScreen("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg").apply { hideAndSelectFirst() }
        vault.tap(R.id.move)
        vault.waitFor("the new album dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        vault.dialogField()!!.setText("Trips")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        vault.waitFor("one photo left in the album") { vault.list().childCount == 1 }
        vault.back()
        // Camera, Trips and the album of all items.
        vault.waitFor("the new album") { vault.screen() is com.brivinor.albums.AlbumsFragment && vault.list().childCount == 3 }
        assertEquals(listOf("/DCIM/Camera", "/DCIM/Trips"), folders(vault))

        // The other photo goes into the album that now exists: the picker lists it after "New album".
        vault.tapItem((0 until vault.list().childCount).first { label(vault, it) == "Camera" })
        vault.waitFor("the Camera album") { vault.screen() is com.brivinor.album.AlbumViewerFragment && vault.list().childCount == 1 }
        vault.pressItem(0)
        vault.tap(R.id.move)
        vault.waitFor("the album picker") { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog()?.isShowing == true }
        val picker = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals("Trips", picker.adapter.getItem(1).toString())
        shadowOf(picker).performItemClick(1)
        vault.waitFor("both photos in Trips") { folders(vault) == listOf("/DCIM/Trips", "/DCIM/Trips") }
    }

    private fun label(vault: VaultScreen, row: Int) = ((vault.list().getChildAt(row) as android.view.ViewGroup).getChildAt(0) as app.albums.view.AlbumItemView).item!!.getLabel()

    private fun folders(vault: VaultScreen) = vault.activity.contentResolver.query(com.brivinor.data.Provider.contentUri, arrayOf("path"), null, null, "path")!!
        .use { c -> List(c.count) { c.moveToNext(); java.io.File(c.getString(0)).parent } }.sorted()
}
