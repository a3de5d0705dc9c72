package app.network.monitor

/**
 * Watches the device's network connection and tells its listeners when it comes and goes.
 */
interface NetworkConnectionMonitor {
    fun addListener(listener: NetworkListener)

    fun removeListener(listener: NetworkListener)
}
