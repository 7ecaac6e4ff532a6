package com.brivinor.main

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brivinor.DeviceGallery
import com.brivinor.actioncenter.ActionCenterFragment
import com.brivinor.album.AlbumViewerFragment
import com.brivinor.albums.AlbumsFragment
import com.brivinor.lightspeed.R
import com.brivinor.trash.TrashFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraCaptureTest {

    @Test
    fun aPhotoTakenWithTheCameraGoesIntoTheVault() {
        val vault = VaultScreen()
        // A capture that the vault can't take (its folder can't be written) stays where the camera put it.
        val data = File(Environment.getExternalStorageDirectory(), "Documents/Vaulty/data")
        data.parentFile!!.mkdirs()
        data.writeText("")
        val kept = takePhoto(vault, Color.BLUE)
        vault.idle(3000)
        assertTrue(kept.exists())
        data.delete()

        val file = takePhoto(vault, Color.RED)
        vault.waitFor("the capture in the vault") { vault.vaultFiles().size == 1 }
        vault.waitFor("its album") { vault.list().childCount == 1 }
        // Unhidden, it goes to the DCIM folder of the storage it was taken on.
        vault.openVaultAlbum(1)
        vault.pressItem(0)
        vault.actionMode().menu.performIdentifierAction(R.id.hide, 0)
        vault.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val volumes = com.brivinor.media.pager.Vault.find(dialog.window!!.decorView, ListView::class.java)!!
        volumes.performItemClick(volumes.adapter.getView(0, null, volumes), 0, volumes.adapter.getItemId(0))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val unhidden = File(Environment.getExternalStorageDirectory(), "DCIM/Pictures/" + file.name)
        vault.waitFor("the photo in DCIM/Pictures") { unhidden in DeviceGallery.files() }
    }

    /** Takes a photo with the albums screen's camera button and returns the file that the camera wrote. */
    private fun takePhoto(vault: VaultScreen, color: Int): File {
        vault.tap(R.id.actionBtn)
        vault.tap(R.id.actionBtn2)
        val request = shadowOf(vault.activity).nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        val output = request.intent.getParcelableExtra<Uri>("output")!!
        val file = File(vault.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, file.outputStream())
        shadowOf(vault.activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        return file
    }
}
