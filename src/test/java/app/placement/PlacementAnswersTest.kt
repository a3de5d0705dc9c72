/*
 * Checks that the placement answers the script sends through the placement bridge reach the app's
 * listener in order, and that they set whether an ad is available.
 */
package app.placement

import app.testing.LocalServer
import app.testing.Start
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementListener
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlacementAnswersTest {
    private val server = LocalServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun loadAnswersReachTheListener() {
        val start = Start().started("""[{"id":1,"type":"rewarded","name":"p"}]""")
        val heard = mutableListOf<String>()
        val placement = start.controller.getPlacement("p")!!.setPlacementListener(object : PlacementListener {
            override fun onAdAvailable(placement: Placement) { heard += "available" }
            override fun onAdNotAvailable(placement: Placement) { heard += "not available" }
            override fun onAdExpired(placement: Placement) { heard += "expired" }
            override fun onAdStarted(placement: Placement) {}
            override fun onAdClosed(placement: Placement, finished: Boolean) {}
            override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) {}
        })
        val script = start.bridge("HYPRPlacementListener") as PlacementControllerImpl
        script.onLoadAdSuccess("p", true)
        // Runs queued work so the answer has reached the placement before its availability is
        // read.
        Start.idleUntil { true }
        assertTrue(placement.isAdAvailable())
        script.onAdExpired("p")
        script.onLoadAdFailure("p", "no fill")
        script.onLoadAdSuccess("p", true)
        script.onAdCleared("p")
        Start.idleUntil { true }
        assertFalse(placement.isAdAvailable())
        // Trace: success gives available, expiry gives expired, the failure gives not available,
        // the second success gives available; the clear is not heard by the listener but leaves no
        // ad available.
        assertEquals(listOf("available", "expired", "not available", "available"), heard)
    }
}
