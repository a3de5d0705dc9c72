/*
 * Reports connectivity changes to a set of listeners by registering itself with
 * ConnectivityManager for all networks matching an empty NetworkRequest. onAvailable and onLost
 * are passed on to every listener as true and false. The system callback is registered only when
 * the set goes from empty to one listener, and unregistered when the last one is removed.
 */
package app.network.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.hyprmx.android.sdk.utility.HyprMXLog

class ConnectivityNetworkMonitor(private val context: Context) :
    ConnectivityManager.NetworkCallback(), NetworkConnectionMonitor {

    private val listeners: MutableSet<NetworkListener> = hashSetOf()

    override fun addListener(listener: NetworkListener) {
        val added = listeners.add(listener)
        // A duplicate add returns false, so the callback is never registered twice.
        if (added && listeners.size == 1) {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerNetworkCallback(
                NetworkRequest.Builder().build(),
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
                // If unregistering fails, the error is only logged, so the listener is still
                // removed.
                cm.unregisterNetworkCallback(this)
            } catch (e: IllegalStateException) {
                HyprMXLog.d("Exception caught de-registering the network monitor")
            }
        }
    }

    /**
     * This fires once for each matching network, so listeners may get true several times, and
     * false when any one network is lost.
     */
    override fun onAvailable(network: Network) = listeners.forEach { it.onConnectivityChanged(true) }
    override fun onLost(network: Network) = listeners.forEach { it.onConnectivityChanged(false) }
}
