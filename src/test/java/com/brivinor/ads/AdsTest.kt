package com.brivinor.ads

import android.content.ContentValues
import android.content.Context
import android.os.Looper
import app.ads.AdsManagerImpl
import app.ads2.InterstitialAdManager
import com.brivinor.AppHost
import com.brivinor.database.DatabaseHelper
import com.brivinor.main.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = repeat(20) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A free user with a full vault, installed a day ago, opens the app: no ad reaches the screen. */
    @Test
    fun aUserWhoGetsAdsSeesNone() {
        app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE).edit()
            .putBoolean("do_first_run_wizard", false)
            .putLong("first_run_date_time", System.currentTimeMillis() - 86_400_000L).commit()
        val db = DatabaseHelper.getDatabaseHelper(app).writableDatabase
        repeat(12) { i ->
            db.insert(DatabaseHelper.tableName, null, ContentValues().apply {
                put(DatabaseHelper.DB_PATH, "/vault/$i.jpg")
                put("_data", "/vault/$i.jpg")
            })
        }
        val activity = AppHost.launch() as MainActivity
        idle()
        val ads = activity.adsManager as AdsManagerImpl
        assertTrue(ads.shouldShowAds())

        val interstitials = ads.interstitialAds as InterstitialAdManager
        interstitials.load()
        idle()
        assertNull(interstitials.interstitialAd)
        assertNull(ads.adView)
        assertFalse(AppHost.describe(activity).contains("AdView"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
