package com.brivinor.main

import android.Manifest
import android.app.Activity
import android.view.View
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.StandInPlayStore
import com.brivinor.AppHost
import com.brivinor.DeviceGallery
import com.brivinor.actioncenter.ActionCenterFragment
import com.brivinor.album.AlbumViewerFragment
import com.brivinor.albums.AlbumsFragment
import com.brivinor.lightspeed.R
import com.brivinor.permission.PermissionRequest
import com.brivinor.trash.TrashFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ActionCenterTest {

    private fun notices(vault: VaultScreen) = (0 until vault.list().childCount).map { vault.list().getChildAt(it).findViewById<TextView>(R.id.btn_primary).text.toString() }

    /** The notices fill the screen (the disguise's only while it is on); a notice that is dealt with leaves the list. */
    @Test
    fun theActionCenterListsTheOpenNotices() {
        // Catching intruders is offered to subscribers.
        StandInPlayStore.of(RuntimeEnvironment.getApplication()).addPurchase("vaulty_premium")
        val vault = VaultScreen()
        shadowOf(vault.activity.application).denyPermissions(Manifest.permission.CAMERA)
        vault.tap(R.id.actioncenter)
        vault.waitFor("the action center") { vault.screen() is ActionCenterFragment && vault.list().childCount > 0 }
        val notices = notices(vault)
        assertTrue(notices.toString(), "No password set" in notices && "Catch intruders" in notices)
        assertFalse(notices.toString(), "Disguise is on" in notices)
        val box = vault.list().parent as View
        assertEquals(box.height - box.paddingTop - box.paddingBottom, vault.list().height)

        System.gc()
        vault.list().getChildAt(notices.indexOf("Catch intruders")).findViewById<View>(R.id.btn_primary).performClick()
        assertEquals(Manifest.permission.CAMERA, shadowOf(vault.activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(vault.activity.application).grantPermissions(Manifest.permission.CAMERA)
        AppHost.controller.pause().resume()
        vault.idle()
        assertEquals(vault.activity.getString(R.string.mugshot_enabled), ShadowToast.getTextOfLatestToast())
        assertFalse(notices(vault).toString(), "Catch intruders" in notices(vault))

        // A request made before the activity resumes (as during its creation) is answered on the
        // resume after the system dialog, not on that first resume.
        val answers = ArrayList<Boolean>()
        shadowOf(vault.activity.application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        AppHost.controller.pause().stop()
        object : PermissionRequest(vault.activity, Manifest.permission.RECORD_AUDIO) {
            override fun granted() { answers.add(true) }
            override fun denied() { answers.add(false) }
        }
        AppHost.controller.restart().start().resume()
        assertEquals(emptyList<Boolean>(), answers)
        shadowOf(vault.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppHost.controller.pause().resume()
        assertEquals(listOf(true), answers)
    }
}
