package com.velrenix

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Answers from the active network's capabilities; no active network counts as not connected.
 */
object Connectivity {

    private fun activeCapabilities(context: Context): NetworkCapabilities? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return null
        val network = manager.activeNetwork ?: return null
        return manager.getNetworkCapabilities(network)
    }

    @JvmStatic
    fun isConnectedWifi(context: Context): Boolean {
        val capabilities = activeCapabilities(context) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /**
     * Wi-Fi and Ethernet count as fast; any other link counts as fast from 2 Mbit/s downstream.
     */
    @JvmStatic
    fun isConnectedFast(context: Context): Boolean {
        val capabilities = activeCapabilities(context) ?: return false
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        ) {
            return true
        }
        return capabilities.linkDownstreamBandwidthKbps >= 2000
    }
}
