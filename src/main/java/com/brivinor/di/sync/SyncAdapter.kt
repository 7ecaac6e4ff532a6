package com.brivinor.di.sync

import android.accounts.Account
import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/**
 * Backs the vault up to the signed-in Google Drive account (SyncAdapterImpl).
 */
interface SyncAdapter {
    fun onPerformSync(context: Context, account: Account)

    fun syncSettings(context: Context?, account: Account?)

    fun initiateAuthorization(activity: Activity)

    fun setupAsync(activity: Context?)

    fun onActivityForResult(activity: AppCompatActivity?, requestCode: Int, resultCode: Int)

    /**
     * Schedules a sync; an unforced one waits for the network and battery conditions and keeps a
     * sync that is already pending.
     */
    fun queueSync(context: Context, forceSync: Boolean = false)

    fun logout()
}
