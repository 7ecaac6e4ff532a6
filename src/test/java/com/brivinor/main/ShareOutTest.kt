package com.brivinor.main

import android.content.Intent
import android.net.Uri
import com.brivinor.lightspeed.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareOutTest {

    @Test
    fun sharingASelectedVaultPhotoOffersItToOtherApps() {
        val vault = VaultScreen("DCIM/Camera/a.jpg").apply { hideAndSelectFirst() }
        vault.tap(R.id.share)
        vault.waitFor("the chooser") { shadowOf(vault.activity).peekNextStartedActivityForResult() != null }
        val chooser = shadowOf(vault.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpg", send.type)
        assertEquals("content://com.example.vaultyfree.shareprovider/1", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }
}
