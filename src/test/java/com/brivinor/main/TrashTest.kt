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
class TrashTest {

    @Test
    fun restoringFromTheTrashPutsThePhotosBackInTheirAlbum() {
        val vault = VaultScreen("DCIM/Camera/a.jpg").apply { trashAllAndSelect() }
        vault.tap(R.id.first_button)
        vault.waitFor("the restore") { vault.activity.findViewById<TextView>(R.id.empty_view).isShown }
        assertEquals(1, vault.vaultFiles().size)
        vault.drawer(R.id.nav_albums)
        vault.openVaultAlbum(1)
    }
}
