package com.brivinor.trash

import android.content.ContentValues
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.brivinor.data.Provider
import com.brivinor.lightspeed.R
import com.brivinor.main.VaultScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The trash's auto-delete timeout (30 days unless a subscriber chooses another). */
@RunWith(RobolectricTestRunner::class)
class TrashAutoDeleteTest {

    @Test
    fun aPhotoLongerInTheTrashThanTheTimeoutIsDeletedByTheScans() {
        val vault = VaultScreen("DCIM/Camera/a.jpg").apply { trashAllAndSelect() }
        val file = vault.vaultFiles().single()
        // 31 days pass.
        val resolver = vault.activity.contentResolver
        resolver.update(Provider.contentUri, ContentValues().apply { put("is_deleted", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000) }, null, null)
        vault.idle()
        vault.drawer(R.id.nav_settings)
        (vault.screen() as PreferenceFragmentCompat).findPreference<Preference>("media")!!.performClick()
        vault.idle()
        val scan = (vault.screen() as PreferenceFragmentCompat).findPreference<Preference>("scan")!!

        // Settings > Media > Scan: the first scan removes the photo's file, the next its row.
        scan.performClick()
        vault.waitFor("the file's deletion") { !file.exists() }
        scan.performClick()
        vault.waitFor("the row's deletion") { resolver.query(Provider.contentUri, null, null, null, null)!!.use { it.count } == 0 }

        assertTrue(vault.vaultFiles().isEmpty())
        assertEquals(0, resolver.query(Provider.contentUri, null, null, null, null)!!.use { it.count })
    }
}
