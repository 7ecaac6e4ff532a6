package com.brivinor.lightspeed

import android.graphics.Color
import com.brivinor.DeviceGallery
import com.brivinor.data.Provider
import com.brivinor.media.pager.Vault
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VaultImporterTest {

    @Test
    fun aTruncatedVaultFileIsDroppedWhileTheGoodOneIsImported() {
        Vault.start()
        val photo = Vault.hide(Vault.file("DCIM/Trips/beach.jpg", color = Color.BLUE), 0)
        val broken = File(VaultImporter.settings().getDataDirectory(), "00/broken.vdata")
        broken.parentFile!!.mkdirs()
        broken.writeBytes(ByteArray(50))

        VaultImporter.runImport(Vault.app)

        val rows = ArrayList<String>()
        Vault.app.contentResolver.query(Provider.getContentUri(Vault.app), arrayOf("_data"), null, null, null)!!.use { c ->
            while (c.moveToNext()) rows.add(c.getString(0))
        }
        assertEquals(listOf(photo.file!!.absolutePath), rows)
        assertFalse(broken.exists())
    }

    @Test
    fun removingAHiddenPhotosOriginalLeavesTheVaultRowOfTheSameId() {
        DeviceGallery.install()
        val original = DeviceGallery.addPhoto("DCIM/Camera/a.jpg")
        Vault.start()
        Vault.hide(Vault.file("DCIM/Trips/beach.jpg", color = Color.BLUE), 0)

        val originals = ContentDeleteWorker(Vault.app)
        originals.enqueue(1)
        originals.awaitFinish()

        assertFalse(original.exists())
        assertTrue(DeviceGallery.files().isEmpty())
        assertEquals(1, Vault.app.contentResolver.query(Provider.getContentUri(Vault.app), null, "_id = 1", null, null)!!.use { it.count })
    }
}
