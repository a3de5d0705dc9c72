/*
 * Relays changes of the system default network to registered listeners as true on availability and
 * false on loss. The default-network callback is registered when the first listener is added, and
 * unregistered when the last one is removed. Listeners are held in a hash set, so adding a
 * listener twice or removing an unknown one leaves the registration unchanged.
 */
package app.network.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Network monitor which uses the default network callback for checking the connectivity state.
 */
class DefaultNetworkMonitor(private val context: Context) :
    ConnectivityManager.NetworkCallback(), NetworkConnectionMonitor {

    private val listeners: MutableSet<NetworkListener> = hashSetOf()

    override fun addListener(listener: NetworkListener) {
        val added = listeners.add(listener)
        // Registration happens only on the transition from zero to one listener.
        if (added && listeners.size == 1) {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerDefaultNetworkCallback(
                this
            )
        }
    }

    override fun removeListener(listener: NetworkListener) {
        val removed = listeners.remove(listener)
        if (removed && listeners.isEmpty()) {
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                // A failed unregistration is only logged.
                cm.unregisterNetworkCallback(this)
            } catch (e: IllegalStateException) {
                HyprMXLog.d("Exception caught de-registering the network monitor")
            }
        }
    }

    /**
     * Only the default network drives these events, so switching between networks may report false
     * and then true.
     */
    override fun onAvailable(network: Network) = listeners.forEach { it.onConnectivityChanged(true) }
    override fun onLost(network: Network) = listeners.forEach { it.onConnectivityChanged(false) }
}
