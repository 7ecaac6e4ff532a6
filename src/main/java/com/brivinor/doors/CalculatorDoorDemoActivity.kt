/*
 * Accepts only the password that maps to vault 0. That turns the door state on through
 * DoorComponentManager, shows a confirmation toast, records the open and finishes. Any other
 * result, including no match, shows a toast asking for the main password and keeps the activity
 * open. startDemo opens it with an explicit intent from any activity.
 */
package com.brivinor.doors

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import app.doors.DoorComponentManager
import app.doors.DoorManager
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import door.BaseDoorActivity
import javax.inject.Inject

/**
 * Calculator door demo activity.
 *
 * Only used to enable door with main password and return to the app.
 * Does not allow entering any vault.
 */
class CalculatorDoorDemoActivity : BaseDoorActivity() {

    @Inject
    lateinit var settings: VaultLocation
    @Inject
    lateinit var disguiseManager: DoorManager

    override fun onPasswordSubmitted(password: String) {
        val vaultId = (settings as AppSettings).findVaultIdByPassword(password)

        when (vaultId) {
            0 -> {
                (disguiseManager as DoorComponentManager).applyDoorState(true)
                Toast.makeText(this, "Calculator door enabled", Toast.LENGTH_LONG).show()
                (settings as AppSettings).touchLastOpen()
                finish()
            }
            else -> {
                Toast.makeText(this, "Enter main password to enable calculator door", Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        fun startDemo(activity: Activity) {
            activity.startActivity(Intent(activity, CalculatorDoorDemoActivity::class.java))
        }
    }
}
