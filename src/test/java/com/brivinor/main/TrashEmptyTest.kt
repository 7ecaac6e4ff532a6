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
class TrashEmptyTest {

    @Test
    fun emptyingTheTrashAsksFirstThenDeletesTheFiles() {
        val vault = VaultScreen("DCIM/Camera/a.jpg").apply { trashAllAndSelect() }
        vault.tap(R.id.button)
        assertEquals(1, vault.vaultFiles().size)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        vault.waitFor("the deletion") { vault.vaultFiles().isEmpty() }
        vault.waitFor("the trash to empty") { vault.activity.findViewById<TextView>(R.id.empty_view).isShown }
    }
}
