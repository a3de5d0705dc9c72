/*
 * Robolectric tests that drive OmAdSessionManager through web and VAST sessions and feed video
 * progress into trackers, all against a LocalServer. The server answers /omsdk.js, and no session
 * can start until the manager has fetched that script into omJsSource. After that, the tests check
 * which session events are recorded and which tracking URLs are requested. The sampled tracker
 * test checks that a rate of 1 sends duration updates and a rate of 0 sends none.
 */
package app.ad.measurement

import a.c.a.a.a.b.g
import a.c.a.a.a.b.i
import a.c.a.a.a.b.l
import a.c.a.a.a.e.a_2 as Registry
import android.view.View
import android.webkit.WebView
import app.initialization.InitializationController
import app.parameters.vast.VastAd
import app.testing.LocalServer
import app.testing.Start
import app.tracking.SampledEventTracker
import app.tracking.VastTrackingHandler
import app.tracking.page.VideoProgressTracker
import com.hyprmx.android.sdk.assert_.DefaultThreadAssert
import com.hyprmx.android.sdk.network.HttpNetworkController
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Open Measurement on the stand-in (web and VAST sessions), and the video trackers: VAST URLs, measurement, sampled updates. */
@RunWith(RobolectricTestRunner::class)
class MeasurementTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The script request must succeed, or omJsSource never becomes non-null and every startSession
     * keeps returning false.
     */
    private val server = LocalServer().answer("/omsdk.js", 200, "var omid;")
    private val OmAdSessionManager.session get() = adSession.adSession as l

    @After
    fun tearDown() = server.close()

    /**
     * Waits until at least count requests have arrived, then sleeps 300 ms so that an extra
     * request would still show up. It drops the script fetch and sorts the rest, so the tracker
     * requests can be compared in any order.
     */
    private fun paths(count: Int): List<String> {
        Start.idleUntil { server.requests.size >= count }
        Thread.sleep(300)
        return server.requests.map { it.path }.filter { it != "/omsdk.js" }.sorted()
    }

    @Test
    fun scriptStartsMeasurementForWebPages() {
        val start = Start().started("""[{"id":1,"name":"a","type":"rewarded"}]""")
        (start.bridge("HYPRInitListener") as InitializationController).initializeOMSDK(server.url("/omsdk.js"), "partner", "1.0")
        Start.idleUntil { (start.controller.adSessionHost as OmAdSessionManager?)?.omJsSource != null }
        val manager = start.controller.adSessionHost as OmAdSessionManager
        val page = WebView(app)
        assertTrue(manager.startWebSession(page, """{"forVideo":true,"customData":"c"}"""))
        val session = manager.session
        assertEquals(page to i.JAVASCRIPT, session.context.webView to session.configuration.mediaEventsOwner)
        manager.registerFriendlyObstruction(View(app), g.CLOSE_AD, null)
        assertEquals(1, session.d.size)
        val events = session.f
        manager.endSession()
        assertEquals(listOf("sessionStart", "sessionFinish"), events.events)
        // A 257-character customData is expected to be refused.
        assertFalse(manager.startWebSession(page, """{"forVideo":false,"customData":"${"x".repeat(257)}"}"""))
        assertFalse(Registry.a.a())
    }

    @Test
    fun vastSessionAndVideoTrackers() {
        val network = HttpNetworkController(app)
        val manager = OmAdSessionManager.factory.create(app, "partner", "1.0", server.url("/omsdk.js"), network, DefaultThreadAssert()) as OmAdSessionManager
        val ad = VastAd.parse("""{"Ad":{"Linear":{"Duration":4000,"skipoffset":2000,
            "Trackings":[{"event":"progress","offset":2000,"value":"${server.url("/second2")}"}]},
            "AdVerifications":[{"vendor":"v","JavaScriptResources":[{"value":"http://v","apiFramework":"omid","browserOptional":true}]}]}}""")!!
        val view = View(app)
        val tracker = VideoProgressTracker()
        // This first call comes before the script has loaded, so it fails, and the test expects
        // video events to be created even then.
        assertFalse(manager.startSession(view, ad, "c"))
        tracker.addTracker(manager.createVideoEvents(4f, 0.5f))
        Start.idleUntil { manager.omJsSource != null }

        assertTrue(manager.startSession(view, ad, "c"))
        // Once a session is open, a second start is refused.
        assertFalse(manager.startSession(view, ad, "c"))
        val events = manager.session.f
        assertEquals("v", manager.session.context.verificationScriptResources[0].vendorKey)
        assertEquals(listOf("adViewChanged", "sessionStart", "loaded", "impression"), events.events)
        // The 2000 ms skipoffset is expected as 2 seconds in the values of the "loaded" event.
        assertEquals(2f, events.values[2]["skipOffset"])

        tracker.addTracker(manager.createVideoEvents(4f, 0.5f))
        tracker.addTracker(VastTrackingHandler(ad, network, DefaultThreadAssert()))
        // For a 4000 ms ad, 0 gives start, 1100 passes 25% (1000 ms), 2100 passes 50% and also the
        // 2000 ms progress offset, and 3100 passes 75%. The 500, 2600 and 3900 calls cross nothing
        // new.
        longArrayOf(0, 500, 1100, 2100, 2600, 3100, 3900).forEach { tracker.trackProgress(4000, it) }
        tracker.onAdInteraction()
        // Completing twice must still yield a single "complete" event.
        repeat(2) { tracker.onCompleted() }
        manager.endSession()
        tracker.onPaused()
        // The paused call comes after endSession, so the list is expected to end at sessionFinish.
        assertEquals(listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "adUserInteraction", "complete", "sessionFinish"), events.events.drop(4))
        assertEquals(4f to 0.5f, events.values[4]["duration"] to events.values[4]["mediaPlayerVolume"])
        // The two requests are the script fetch and one hit on /second2 from the 2000 ms offset.
        assertEquals(listOf("/second2"), paths(2))
    }

    @Test
    fun sampledTrackerSendsDurationUpdatesAtItsRate() {
        val events = Start().controller.eventController
        val always = SampledEventTracker(events, 1f, "token", "v1", DefaultThreadAssert())
        val never = SampledEventTracker(events, 0f, "token", "v0", DefaultThreadAssert())
        // Three progress calls, at 0, 1 and 2 seconds, are expected to give exactly two requests,
        // all from the rate-1 tracker.
        for (second in 0L..2L) {
            always.onProgress(second)
            never.onProgress(second)
        }
        assertEquals(listOf("/viewings/v1", "/viewings/v1"), paths(2))
        assertTrue(server.requests[0].body.contains("\"token\":\"token\""))
    }
}
