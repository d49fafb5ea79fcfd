/*
 * Publishes as LiveData whether a usable default network is tracked: true while currentNetwork is
 * set, false otherwise. While observed, onActive posts the current state and registers the inner
 * callback for default-network changes, and onInactive unregisters it. The callback writes
 * currentNetwork and currentCapabilities of the outer instance: a validated network is adopted
 * when none is tracked, or when it newly gains unmetered capability or Wi-Fi transport compared
 * with the tracked one. Losing a network clears both fields and posts false.
 */
package com.pelvivio.nyota.connection

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import androidx.lifecycle.LiveData

class NetworkStatusMonitor(connectivityManager: ConnectivityManager) : LiveData<Boolean?>() {
    val connectivityManager: ConnectivityManager
    val networkCallback: NetworkCallback
    var currentNetwork: Network? = null
    var currentCapabilities: NetworkCapabilities? = null

    init {
        networkCallback = NetworkCallback()
        this.connectivityManager = connectivityManager
    }

    public override fun onActive() {
        updateNetworkStatus()
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    public override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    fun updateNetworkStatus() {
        // postValue rather than setValue, so the value can be set from the connectivity callback
        // thread; observers receive it on the main thread.
        postValue(currentNetwork != null)
    }

    inner class NetworkCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
        }

        override fun onCapabilitiesChanged(network: Network, newCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, newCapabilities)
            var usable = false
            if (newCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) usable = true
            // Networks without validated internet access are ignored and post nothing.
            if (!usable) return

            // If the current network is already the same network, do not disturb it
            if (currentNetwork == network) return

            // Determine if the capabilities changed enough for this to be considered different
            val capabilitiesChanged = currentCapabilities != null && !currentCapabilities!!.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) && newCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            val transportsChanged = currentCapabilities != null && !currentCapabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && newCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            // Example: a metered cellular network is tracked and a validated Wi-Fi network
            // arrives, so transportsChanged is true and Wi-Fi is adopted; another metered cellular
            // network would not replace it.
            if (currentNetwork == null || capabilitiesChanged || transportsChanged) {
                currentNetwork = network
                currentCapabilities = newCapabilities
            }
            updateNetworkStatus()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            // Clears both fields whichever network was lost, so the next validated network is
            // adopted as if none were tracked.
            currentNetwork = null
            currentCapabilities = null
            updateNetworkStatus()
        }
    }
}
