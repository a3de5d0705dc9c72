/*
 * Tests VAST video offers. setUp brings the module up with placement "a", points error reports at
 * LocalServer and loads the measurement script from it, waiting until the session manager holds
 * that script. show() plays the script's showVastOffer, builds the offer viewer from the started
 * intent and keeps the measurement event list of the new ad session. Tests then drive the shadow
 * MediaPlayer through prepare, seeks, taps, completion and errors. Every tracking URL is
 * /t/<event> on the server, so the tracked property lists fired events by path; viewings, errors
 * and the cache journal are read back the same way.
 */
package com.hyprmx.android.sdk.activity

import android.content.Intent
import android.media.MediaPlayer
import android.os.Environment
import android.os.Looper
import a.c.a.a.a.b.l
import app.ad.measurement.OmAdSessionManager
import app.ad.state.ClientErrorController
import app.bridge.DeviceUtils
import app.initialization.InitializationController
import app.mraid.preload.PreloadController
import app.presentation.DefaultPresentationController
import app.testing.LocalServer
import app.testing.Start
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource

/** VAST video offers, shown from the script's showVastOffer through the offer viewer activity. */
@RunWith(RobolectricTestRunner::class)
class HyprMXVastViewControllerTest {
    /**
     * The measurement script is a one-line body, enough for it to load.
     */
    private val server = LocalServer().answer("/omsdk.js", 200, "var omid;")
    private lateinit var start: Start
    private val context get() = RuntimeEnvironment.getApplication()
    private val video get() = server.url("/video.mp4")
    /**
     * Recomputed on each read; only /t/ paths count, so /landing, /errors and /viewings requests
     * are excluded.
     */
    private val tracked get() = server.requests.map { it.path }.filter { it.startsWith("/t/") }
    private val presenter get() = start.bridge("HYPRPresentationListener") as DefaultPresentationController
    private lateinit var controller: HyprMXVastViewController
    /**
     * Valid only after show() has set controller.
     */
    private val player get() = shadowOf(controller.videoView)
    /** The measurement events of the ad's session (the stand-in records them). */
    private lateinit var measured: List<String>

    @Before
    fun setUp() {
        // The data directory reports 100000 blocks total, free and available, so storage checks
        // before caching see room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        start = Start().started("""[{"id":1,"name":"a","type":"rewarded"}]""")
        (start.bridge("HYPRErrorController") as ClientErrorController).setErrorConfiguration(server.url("/errors"), 1)
        (start.bridge("HYPRInitListener") as InitializationController).initializeOMSDK(server.url("/omsdk.js"), "partner", "1.0")
        // The safe cast yields null until the host is a measurement session manager, so this waits
        // for the script fetched from /omsdk.js.
        Start.idleUntil { (start.controller.adSessionHost as? OmAdSessionManager)?.omJsSource != null }
    }

    @After
    fun tearDown() = server.close()

    /**
     * Duration 10000 and skipoffset 5000 match the 10_000 ms player duration and the skip test,
     * which seeks to 5500 to pass the offset.
     */
    private fun offer() = JSONObject().put("id", "ad1").put("type", "vast").put("Ad", JSONObject()
        .put("Impressions", JSONArray().put(JSONObject().put("value", server.url("/t/impression"))))
        .put("Linear", JSONObject().put("Duration", 10000).put("skipoffset", 5000)
            .put("MediaFile", JSONObject().put("value", video))
            .put("Trackings", JSONArray().apply {
                // Eight tracking events; skip and close fire only in the tap test.
                listOf("creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "close")
                    .forEach { put(JSONObject().put("event", it).put("value", server.url("/t/$it"))) }
            })
            .put("VideoClicks", JSONArray()
                .put(JSONObject().put("name", "ClickThrough").put("value", server.url("/landing")))
                .put(JSONObject().put("name", "ClickTracking").put("value", server.url("/t/click"))))))
        .toString()

    /** The script shows the offer, Android starts the offer viewer, the video source is set. */
    private fun show() {
        // "om-data" must come back as the session's custom reference data.
        presenter.showVastOffer(offer(), 30, "{}", "om-data")
        var intent: Intent? = null
        // also captures the intent inside the condition so it can be used after the wait.
        Start.idleUntil { shadowOf(context).nextStartedActivity?.also { intent = it } != null }
        controller = Robolectric.buildActivity(HyprMXOfferViewerActivity::class.java, intent).setup().get().controller as HyprMXVastViewController
        // Either a file path (cached video) or a URI (streamed) ends the wait.
        Start.idleUntil { player.videoPath != null || player.videoURIString != null }
        val session = (start.controller.adSessionHost as OmAdSessionManager).adSession.adSession as l
        assertEquals("om-data", session.context.customReferenceData)
        measured = session.f.events
    }

    private fun prepared() {
        player.setDuration(10_000)
        // Firing onPrepared after the duration is set starts playback; the first test asserts
        // isPlaying right after.
        player.onPreparedListener.onPrepared(MediaPlayer())
    }

    private fun playTo(position: Int) {
        controller.videoView.seekTo(position)
        // Advancing the main looper 250 ms lets delayed work run at the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    private fun waitFor(condition: () -> Boolean) {
        Start.idleUntil(condition)
        // idleUntil returns silently at its 10 s limit, so the condition is asserted again to fail
        // clearly.
        assertTrue("timed out", condition())
    }

    @Test
    fun videoPlaysFromItsUrlFiresEachTrackingOnceSampledUpdatesAndTheThankYouPageTimesOut() {
        show()
        // No cached file exists here, so the video streams from its URL.
        assertEquals(video, player.videoURIString)
        // The viewing sampled at rate 1: every second played is a duration update.
        presenter.onTrampolineReceived("""{"viewing_id":"v1","token":"tk","probability_of_duration_update":1}""", "", "", "")
        // The trampoline is handled before prepare.
        shadowOf(Looper.getMainLooper()).idle()
        prepared()
        assertTrue(controller.videoView.isPlaying)
        // Positions cross 25, 50 and 75 percent of 10 s (2500, 5000, 7500 ms) and reach the end.
        listOf(1000, 3000, 3500, 5500, 8000, 9000, 10_000).forEach(::playTo)
        player.onCompletionListener.onCompletion(null)
        // Completion is sent twice; the final count check shows each event still fired once.
        player.onCompletionListener.onCompletion(null)

        // impression comes from the Impressions list, not from Trackings.
        val events = listOf("creativeView", "start", "impression", "firstQuartile", "midpoint", "thirdQuartile", "complete")
        waitFor { tracked.size >= events.size }
        // Sorted, since requests may arrive in any order.
        assertEquals(events.map { "/t/$it" }.sorted(), tracked.sorted())
        // At sampling rate 1 the viewing gets a duration update of 10 whole seconds.
        waitFor { server.requestsTo("/viewings/v1").any { "\"duration\":\"10\"" in it.body } }
        // subList(3, 7) is firstQuartile through complete, following the session's start events.
        assertEquals(listOf("adViewChanged", "sessionStart", "loaded", "impression", "start") + events.subList(3, 7), measured)

        // The thank-you page gets 8 s to load; then the error is reported and the ad goes.
        assertTrue(controller.closeEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        waitFor { server.requestsTo("/errors").any { "thank you page" in it.body } }
        assertTrue(controller.activity.isFinishing)
        waitFor { start.lastScript() == "HYPRPresentationController.adDismissed(true);" }
        // Nothing fired again while the thank-you page timed out.
        assertEquals(events.size, tracked.size)
    }

    @Test
    @Config(shadows = [Start.Pages::class])
    fun tapIsAClickOpeningTheClickThroughAndCloseSkipsOnlyAfterTheOffset() {
        show()
        // Probability 0 samples no duration updates; the viewing id is v2.
        presenter.onTrampolineReceived("""{"viewing_id":"v2","token":"tk","probability_of_duration_update":0}""", "", "", "")
        prepared()
        playTo(1000)
        controller.videoView.performClick()
        // The tap pauses the video and opens the click-through.
        assertFalse(controller.videoView.isPlaying)
        val browser = controller.closableNavWebView!!
        assertEquals(server.url("/landing"), shadowOf(browser.webView).lastLoadedUrl)
        waitFor { "/t/click" in tracked }
        assertTrue("adUserInteraction" in measured)

        // Taps wait while the click-through shows; once it is closed a tap plays on.
        controller.videoView.performClick()
        // A tap while the click-through shows does not resume.
        assertFalse(controller.videoView.isPlaying)
        controller.removeClosableNavWebView(true)
        controller.videoView.performClick()
        assertTrue(controller.videoView.isPlaying)
        // Exactly one pause and one resume were measured.
        assertEquals(listOf("pause", "resume"), measured.filter { it == "pause" || it == "resume" })

        // Back closes nothing before the skip offset; after it, closing is a skip.
        controller.onBackPressed()
        // At 1000 ms the skip offset of 5000 is not reached.
        assertFalse(controller.activity.isFinishing)
        playTo(5500)
        controller.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // At 5500 ms back closes the ad, counted as a skip.
        assertTrue(controller.activity.isFinishing)
        waitFor { "/t/skip" in tracked && "/t/close" in tracked }
        assertTrue("skipped" in measured)
        // The script's viewing started the progress tracking, so it hears how the ad was closed.
        waitFor { Start.Pages.scripts.any { "updateAdClosedAction(" in it } }
        val tracking = Start.Pages.scripts.filter { "startAdProgressTracking(" in it || "updateAdClosedAction(" in it }
        assertTrue(tracking.toString(), tracking.firstOrNull().orEmpty().let { it.startsWith("HYPRPresentationController.startAdProgressTracking(") && "\"v2\"" in it })
        // The first matching script starts tracking for v2; the second reports the close as
        // 'unknown'.
        assertEquals("HYPRPresentationController.updateAdClosedAction('unknown', 'v2')", tracking.getOrNull(1))
    }

    @Test
    fun cachedVideoPlaysFromItsFileAndAPlaybackErrorMarksItIncompleteAndCloses() {
        // The cache file is named by the video URL's md5 plus ".0"; the journal is a separate
        // file.
        val file = File(context.filesDir, "hyprmx_cache/${DeviceUtils.md5(video)}.0")
        val journal = File(context.filesDir, "hyprmx_cache_journal_internal_asset")
        // null while the journal is being written
        val complete = { runCatching { JSONObject(JSONObject(journal.readText()).getString(DeviceUtils.md5(video))).getBoolean("cache_complete") }.getOrNull() }
        // The video is served as 5000 bytes.
        server.answer("/video.mp4", 200, ByteArray(5000) { it.toByte() })
        // Registering media info for the file path lets the shadow player accept the cached file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        (start.bridge("HYPRCacheListener") as PreloadController).cacheVastAssetForOffer("ad1", video, false)
        // The journal stores, under the URL's md5, a JSON string whose cache_complete must become
        // true.
        waitFor { complete() == true }

        show()
        // The cached copy is played from its file rather than the URL.
        assertEquals(file.path, player.videoPath)
        assertTrue(player.onErrorListener.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0))
        // A playback error deletes the file and marks the journal entry incomplete.
        waitFor { !file.exists() && complete() == false }
        assertTrue(controller.activity.isFinishing)
        waitFor { server.requestsTo("/errors").any { "error trying to play the video for ad id: ad1" in it.body } }
        // The ad is dismissed as not finished.
        waitFor { start.lastScript() == "HYPRPresentationController.adDismissed(false);" }
    }
}
