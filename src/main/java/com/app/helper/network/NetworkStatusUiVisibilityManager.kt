/*
 * Checks the connection once, when constructed, and reports the result to connectionListener. When
 * offline, it builds and shows a Snackbar whose text and action depend on airplane mode and the
 * constructor flags. No network callback is registered, so nothing changes after construction.
 */
package com.app.helper.network

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a Snackbar on the given layout when there is no connection (the airplane text while airplane mode is on);
 * the activity builds a new one on every resume.
 */
class NetworkStatusUiVisibilityManager(
    private val activity: Activity,
    private val layout: ViewGroup,
    private val indefinite: Boolean,
    private val noConnectionText: String,
    private val airplaneModeText: String,
    private val settingsActionText: String,
    private val settingsForNoConnection: Boolean,
    private val okActionText: String,
    var connectionListener: ConnectionListener?
) {
    interface ConnectionListener {
        fun onConnectionChanged(connected: Boolean)
    }

    /**
     * Declared above the init block because Kotlin runs initializers in order. Otherwise
     * isConnected would find it unset.
     */
    private val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    var snackbar: Snackbar? = null
        private set

    /**
     * connectionListener must be passed to the constructor to receive this call; assigning it
     * later misses it.
     */
    init {
        update(isConnected())
    }

    private fun isConnected(): Boolean {
        // No active network, or no capabilities for it, counts as offline. Only Wi-Fi, cellular
        // and Ethernet transports count as connected.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork ?: return false)
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
    }

    private fun update(connected: Boolean) {
        // The listener hears both outcomes, before any Snackbar is made.
        connectionListener?.onConnectionChanged(connected)
        // Online: no Snackbar is built, and snackbar stays null for a new instance.
        if (connected) return
        val airplane = Settings.Global.getInt(activity.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
        val length = if (indefinite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG
        snackbar = Snackbar.make(layout, if (airplane) airplaneModeText else noConnectionText, length).apply {
            // Airplane mode always gets the settings action, which opens airplane settings.
            // Otherwise settingsForNoConnection chooses between wireless settings and an OK action
            // that only dismisses.
            if (airplane || settingsForNoConnection) {
                setAction(settingsActionText) {
                    activity.startActivity(Intent(if (airplane) Settings.ACTION_AIRPLANE_MODE_SETTINGS else Settings.ACTION_WIRELESS_SETTINGS))
                }
            } else {
                setAction(okActionText) { dismiss() }
            }
            show()
        }
    }
}
