package app.network.monitor

/**
 * Told whether the device is connected each time the connection changes.
 */
fun interface NetworkListener {
    fun onConnectivityChanged(connected: Boolean)
}
