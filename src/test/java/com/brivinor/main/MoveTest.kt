package com.brivinor.main

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.brivinor.lightspeed.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MoveTest {

    @Test
    fun movingAPhotoIntoANewAlbumMakesANewVaultAlbum() {
        val vault = VaultScreen("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg").apply { hideAndSelectFirst() }
        vault.tap(R.id.move)
        vault.waitFor("the new album dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dialog).setText("Trips")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        vault.waitFor("one photo left in the album") { vault.list().childCount == 1 }
        vault.back()
        // Camera, Trips and the album of all items.
        vault.waitFor("the new album") { vault.screen() is com.brivinor.albums.AlbumsFragment && vault.list().childCount == 3 }
        val rows = vault.activity.contentResolver.query(com.brivinor.data.Provider.contentUri, arrayOf("path"), null, null, "path")!!.use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        assertEquals(listOf("/DCIM/Camera", "/DCIM/Trips"), rows.map { java.io.File(it).parent }.sorted())
    }

    private fun findEdit(dialog: AlertDialog): EditText {
        fun find(v: android.view.View): EditText? = v as? EditText ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog.window!!.decorView)!!
    }
}
