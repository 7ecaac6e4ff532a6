package com.brivinor.main

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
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
class HideFromGalleryTest {

    @Test
    fun hidingFromTheGalleryMovesThePhotosIntoAVaultAlbum() {
        val vault = VaultScreen("DCIM/Camera/a.jpg")
        assertEquals("No albums yet", vault.activity.findViewById<TextView>(R.id.label_collection_empty_title).text)
        vault.hideFirstGalleryAlbum()
        vault.waitFor("the photos to move into the vault") { vault.vaultFiles().size == 1 && DeviceGallery.files().isEmpty() }
        vault.back()
        vault.openVaultAlbum(1)
        // The vault's row names the photo's type by its original name.
        val types = vault.activity.contentResolver.query(com.brivinor.data.Provider.contentUri, arrayOf("mime_type"), null, null, null)!!.use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        assertEquals(listOf("image/jpg"), types)
    }
}
