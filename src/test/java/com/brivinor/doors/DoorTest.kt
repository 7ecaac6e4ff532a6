package com.brivinor.doors

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.hilt.fragments.LockScreenHelper
import com.brivinor.AppHost
import com.brivinor.di.settings.AppSettings
import com.brivinor.login.LoginActivity
import com.brivinor.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The calculator and stocks doors: the launcher's face once the disguise is on. */
@RunWith(RobolectricTestRunner::class)
class DoorTest {

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } }.orEmpty())

    private fun type(door: Activity, keys: List<String>) {
        val buttons = views(door.window.decorView).filterIsInstance<Button>()
        for (key in keys) buttons.first { it.text == key }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theCalculatorCalculatesAndOpensTheVaultOnThePin() {
        val app = RuntimeEnvironment.getApplication()
        val settings = AppSettings.getInstance(app)
        settings.saveBoolean("do_first_run_wizard", false)
        settings.password = "2580"
        LockScreenHelper.mDoors.value.setComponentEnabled(CalculatorDoorActivity::class.java, true)
        LockScreenHelper.mDoors.value.setComponentEnabled(LoginActivity::class.java, false)

        val door = AppHost.launch()
        assertTrue(door is CalculatorDoorActivity)

        type(door, listOf("1", "2", "+", "3", "="))
        val display = views(door.window.decorView).first { it is TextView && it !is Button } as TextView
        assertEquals("15", display.text.toString())
        assertFalse(door.isFinishing)
        assertNull(shadowOf(door).nextStartedActivity)

        type(door, listOf("C", "2", "5", "8", "0", "="))
        assertEquals(MainActivity::class.java.name, shadowOf(door).nextStartedActivity.component!!.className)
        assertTrue(door.isFinishing)
    }

    @Test
    fun theStocksDoorOpensTheVaultOnThePin() {
        val app = RuntimeEnvironment.getApplication()
        val settings = AppSettings.getInstance(app)
        settings.saveBoolean("do_first_run_wizard", false)
        settings.saveInt(524290, "login_type")
        settings.password = "2580"
        LockScreenHelper.mDoors.value.setComponentEnabled(StocksDoorActivity::class.java, true)
        LockScreenHelper.mDoors.value.setComponentEnabled(LoginActivity::class.java, false)

        val door = AppHost.launch()
        assertTrue(door is StocksDoorActivity)
        assertFalse(AppHost.describe(door).contains(app.getString(com.brivinor.lightspeed.R.string.app_name)))
        assertTrue(views(door.window.decorView).filterIsInstance<ImageView>().none { shadowOf(it.drawable).createdFromResId == com.brivinor.lightspeed.R.mipmap.ic_launcher })

        val form = door.findViewById<ViewGroup>(com.brivinor.lightspeed.R.id.fragmentView)
        (views(form).first { it is android.widget.EditText } as TextView).text = "2580"
        views(form).first { it is Button }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(door).nextStartedActivity.component!!.className)
        assertTrue(door.isFinishing)
    }
}
