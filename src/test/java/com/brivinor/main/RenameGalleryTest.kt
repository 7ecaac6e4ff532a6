package com.brivinor.main

import android.content.DialogInterface
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import com.brivinor.lightspeed.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RenameGalleryTest {

    @Test
    fun renamingAGalleryPhotoRenamesItsFileAndKeepsItsExtension() {
        val vault = VaultScreen("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg")
        vault.tap(R.id.button_empty_add_collection)
        vault.waitFor("the gallery albums") { vault.screen() is com.brivinor.albums.AlbumsGalleryFragment && vault.list().childCount > 0 }
        vault.tapItem(0)
        vault.waitFor("the gallery album") { vault.screen() is com.brivinor.album.AlbumViewerGalleryFragment && vault.list().childCount == 2 }
        vault.pressItem(0)
        val selected = (vault.screen() as com.brivinor.album.AlbumViewerFragment).adapter.selectedItems.single().displayName
        vault.tap(R.id.rename)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        vault.dialogField()!!.setText("beach")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val other = if (selected == "a.jpg") "b.jpg" else "a.jpg"
        val names = { File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list()!!.sorted() }
        vault.waitFor("the renamed file") { names() != listOf("a.jpg", "b.jpg") }
        assertEquals(listOf(other, "beach.jpg"), names())
    }
}
