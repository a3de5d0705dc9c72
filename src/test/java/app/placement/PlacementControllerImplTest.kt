package app.placement

import app.testing.LocalServer
import app.testing.Start
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlacementControllerImplTest {
    private val server = LocalServer()
    private val start = Start().started("""[{"id":1,"type":"rewarded","name":"p"}]""")
    private val heard = mutableListOf<String>()
    private val listener = object : PlacementListener {
        override fun onAdAvailable(placement: Placement) { heard += "available ${placement.name}" }
        override fun onAdNotAvailable(placement: Placement) { heard += "not available ${placement.name}" }
        override fun onAdExpired(placement: Placement) { heard += "expired ${placement.name}" }
        override fun onAdStarted(placement: Placement) {}
        override fun onAdClosed(placement: Placement, finished: Boolean) {}
        override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) {}
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun loadAnswersReachTheListener() {
        val placement = start.controller.getPlacement("p")!!.setPlacementListener(listener)
        val script = start.bridge("HYPRPlacementListener") as PlacementControllerImpl
        placement.loadAd()
        Start.idleUntil { start.lastScript().startsWith("HYPRPlacementController.loadAd(") }
        assertTrue(start.lastScript().startsWith("HYPRPlacementController.loadAd(\"p\", {"))
        assertTrue(start.lastScript().contains("\"context\":\"inventoryCheck\""))
        assertTrue(start.lastScript().contains("\"distributorid\":\"distributor\""))

        script.onLoadAdSuccess("p", true)
        Start.idleUntil { heard.size == 1 }
        assertTrue(placement.isAdAvailable())
        script.onAdExpired("p")
        script.onLoadAdSuccess("p", true)
        script.onAdCleared("p")
        script.onLoadAdFailure("p", "no fill")
        Start.idleUntil { heard.size == 4 }
        assertFalse(placement.isAdAvailable())
        assertEquals(listOf("available p", "expired p", "available p", "not available p"), heard)
    }

    @Test
    fun anUnknownPlacementIsNotAvailable() {
        start.controller.getPlacement("unknown")!!.setPlacementListener(listener).loadAd()
        assertEquals(listOf("not available unknown"), heard)
    }
}
