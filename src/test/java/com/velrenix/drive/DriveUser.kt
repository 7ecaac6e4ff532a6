package com.velrenix.drive

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.brivinor.lightspeed.R
import com.brivinor.media.pager.Vault
import com.brivinor.settings.OnlineBackupSettingsFragment
import com.google.android.gms.auth.api.signin.standin.SignInActivity
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The user's Google account and network as the backup screens reach them. */
object DriveUser {
    const val EMAIL = "saver@example.com"

    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app's own sign-in screen, answered by the device's account chooser. */
    fun signIn() {
        shadowOf(AccountManager.get(app)).addAccount(Account(EMAIL, "com.google"))
        chooseAccount(Robolectric.buildActivity(GoogleDriveAuthActivity::class.java).setup().get())
    }

    fun chooseAccount(auth: Activity) {
        val request = shadowOf(auth).nextStartedActivityForResult
        val chooser = Robolectric.buildActivity(SignInActivity::class.java, request.intent).create().get()
        shadowOf(auth).receiveResult(request.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        idle()
    }

    /** Settings > Online backup, from the drawer. */
    fun openBackup(activity: FragmentActivity): OnlineBackupSettingsFragment {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        (host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat).findPreference<Preference>("sync")!!.performClick()
        idle()
        return host.childFragmentManager.primaryNavigationFragment as OnlineBackupSettingsFragment
    }

    /** The device's network: a validated internet connection, announced to the app's listeners. */
    fun online() {
        val network = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(network).setNetworkCallbacksEnabled(true)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, capabilities)
    }

    /** Taps Sync now on the backup screen and lets the app's sync run, online, until [done] holds. */
    fun syncNow(backup: OnlineBackupSettingsFragment, done: () -> Boolean) {
        backup.syncNowPref!!.performClick()
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            online()
            Vault.idle(300)
        }
        Vault.idle(300)
    }
}
