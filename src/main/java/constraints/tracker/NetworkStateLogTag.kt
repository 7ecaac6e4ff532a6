/*
 * Holds the network-state log tag and derives a NetworkState from the connectivity manager's
 * active network. Connected and not-roaming come from the active NetworkInfo, validated from the
 * active network's capabilities, and metered from the manager.
 */
package constraints.tracker

import android.net.ConnectivityManager
import constraints.NetworkState
import dispatch.Logger

object NetworkStateLogTag {
    /** Tag value, allocated on first access. */
    @JvmField
    val tag: String = Logger.tagWithPrefix("NetworkStateTracker")

    @JvmStatic
    fun getNetworkState(connectivityManager: ConnectivityManager): NetworkState {
        var validated = false
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val connected = activeNetworkInfo != null && activeNetworkInfo.isConnected

        // A SecurityException while reading capabilities is logged and leaves validated false
        // instead of failing the call.
        try {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (networkCapabilities != null && networkCapabilities.hasCapability(16)) {
                validated = true
            }
        } catch (e2: SecurityException) {
            Logger.get().error(tag, "Unable to validate active network", e2)
        }

        // Metered is read from the manager even when there is no active network.
        val metered = connectivityManager.isActiveNetworkMetered
        // With no active network, connected and notRoaming are both false.
        val notRoaming = activeNetworkInfo != null && !activeNetworkInfo.isRoaming
        return NetworkState(connected, validated, metered, notRoaming)
    }
}
