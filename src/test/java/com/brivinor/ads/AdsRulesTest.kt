package com.brivinor.ads

import android.content.ContentValues
import android.content.Context
import android.os.Looper
import app.ads.AdsManagerImpl
import app.store.StoreImpl
import com.android.billingclient.api.StandInPlayStore
import com.brivinor.database.DatabaseHelper
import com.brivinor.lightspeed.AppComponentImpl
import com.brivinor.lightspeed.ComponentMarker
import dagger.hilt.android.EntryPointAccessors
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Ads are for a free user past the first run, some hours after the install, with a vault of at
 * least ten items, who bought nothing.
 */
@RunWith(RobolectricTestRunner::class)
class AdsRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE)
    private val hour = 3_600_000L

    private fun idle() = repeat(10) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun setUp(items: Int) {
        prefs.edit().putBoolean("do_first_run_wizard", false)
            .putLong("first_run_date_time", System.currentTimeMillis() - 4 * hour).commit()
        val db = DatabaseHelper.getDatabaseHelper(app).writableDatabase
        repeat(items) { i ->
            db.insert(DatabaseHelper.tableName, null, ContentValues().apply {
                put(DatabaseHelper.DB_PATH, "/vault/$i.jpg")
                put("_data", "/vault/$i.jpg")
            })
        }
    }

    private fun adsManager(): AdsManagerImpl {
        val manager = (EntryPointAccessors.fromApplication(app, ComponentMarker::class.java) as AppComponentImpl)
            .adsManagerProvider.get() as AdsManagerImpl
        idle()
        return manager
    }

    @Test
    fun eachRuleTurnsTheAdsOff() {
        setUp(items = 10)
        val ads = adsManager()
        assertTrue(ads.shouldShowAds())

        prefs.edit().putLong("first_run_date_time", System.currentTimeMillis() - 2 * hour).commit()
        assertFalse(ads.shouldShowAds())
        prefs.edit().putLong("first_run_date_time", 0L).commit()
        assertFalse(ads.shouldShowAds())
        prefs.edit().putLong("first_run_date_time", System.currentTimeMillis() - 4 * hour).commit()

        prefs.edit().putBoolean("do_first_run_wizard", true).commit()
        assertFalse(ads.shouldShowAds())
        prefs.edit().putBoolean("do_first_run_wizard", false).commit()

        prefs.edit().putLong("reward_end_time", System.currentTimeMillis() + 24 * hour).commit()
        assertFalse(ads.shouldShowAds())
        prefs.edit().putLong("reward_end_time", System.currentTimeMillis() - hour).commit()
        assertTrue(ads.shouldShowAds())
    }

    @Test
    fun aSmallVaultSeesNoAds() {
        setUp(items = 9)
        assertFalse(adsManager().shouldShowAds())
    }

    @Test
    fun aPurchaseTurnsTheAdsOff() {
        setUp(items = 10)
        StandInPlayStore.of(app).addPurchase("item_disable_ads_4")
        val ads = adsManager()
        val end = System.currentTimeMillis() + 15_000
        while (!(ads.store as StoreImpl).hasPurchases() && System.currentTimeMillis() < end) idle()
        assertFalse(ads.shouldShowAds())
    }
}
