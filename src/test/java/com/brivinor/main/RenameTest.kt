package com.brivinor.main

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.brivinor.lightspeed.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RenameTest {

    @Test
    fun renamingASelectedVaultPhotoKeepsItsExtension() {
        val vault = VaultScreen("DCIM/Camera/a.jpg").apply { hideAndSelectFirst() }
        vault.tap(R.id.rename)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = vault.dialogField()!!
        assertEquals("a", name.text.toString())
        name.setText("beach")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        vault.waitFor("the new name") {
            vault.activity.contentResolver.query(com.brivinor.data.Provider.contentUri, arrayOf("path"), null, null, null)!!.use { it.moveToFirst() && it.getString(0) == "/DCIM/Camera/beach.jpg" }
        }
    }
}
