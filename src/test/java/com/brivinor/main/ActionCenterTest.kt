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
class ActionCenterTest {

    @Test
    fun theActionCenterListsTheOpenNotices() {
        val vault = VaultScreen()
        vault.tap(R.id.actioncenter)
        vault.waitFor("the action center") { vault.screen() is ActionCenterFragment && vault.list().childCount > 0 }
        val notices = (0 until vault.list().childCount).map { vault.list().getChildAt(it).findViewById<TextView>(R.id.btn_primary).text.toString() }
        assertTrue(notices.toString(), "No password set" in notices)
    }
}
