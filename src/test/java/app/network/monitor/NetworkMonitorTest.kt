/*
 * Checks that both network monitors register their system callback once, however many times the
 * same listener is added. The connectivity manager is swapped in through a ContextWrapper for one
 * that counts registrations instead of making them.
 */
package app.network.monitor

import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.IConnectivityManager
import android.net.NetworkRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    /** Counts registrations; the system throws on registering the same callback twice. */
    private class CountingManager(context: Context) :
        ConnectivityManager(context, IConnectivityManager.Default()) {
        var registrations = 0
        override fun registerNetworkCallback(request: NetworkRequest, callback: NetworkCallback) {
            registrations++
        }
        override fun registerDefaultNetworkCallback(callback: NetworkCallback) {
            registrations++
        }
    }

    private val app: Context = RuntimeEnvironment.getApplication()
    private val manager = CountingManager(app)
    /**
     * Code that asks this context for the connectivity service gets the counting manager; every
     * other service comes from the app.
     */
    private val context = object : ContextWrapper(app) {
        override fun getSystemService(name: String): Any? =
            if (name == Context.CONNECTIVITY_SERVICE) manager else super.getSystemService(name)
    }

    @Test
    fun addingTheOnlyListenerTwiceRegistersOnce() {
        val listener = NetworkListener { }
        for (monitor in listOf(ConnectivityNetworkMonitor(context), DefaultNetworkMonitor(context))) {
            monitor.addListener(listener)
            monitor.addListener(listener)
        }
        // Two monitors each add the listener twice: one registration apiece gives 2, while
        // registering on every add would give 4.
        assertEquals(2, manager.registrations)
    }
}
