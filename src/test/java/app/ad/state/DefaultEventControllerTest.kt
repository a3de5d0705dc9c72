package app.ad.state

import app.initialization.InitializationController
import app.testing.LocalServer
import app.testing.Start
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultEventControllerTest {
    private val server = LocalServer()
    private val start = Start().started("[]")
    private val script = start.bridge("HYPRInitListener") as InitializationController
    private val events = start.controller.adLoader as DefaultEventController

    @After
    fun tearDown() = server.close()

    private fun reported(message: String) = server.requestsTo("/client_error_captures").any { it.body.contains(message) }

    private fun complete() = runBlocking { events.sendOfferCompletionRequest("uid", "reward", "token", "v1") }

    @Test
    fun offerCompletionAnswersIdleOrFailureAndA202IsReported() {
        script.setCompletionEndpoint(server.url("/done"))
        script.setCompletionEndpoint("not a url")
        Start.idleUntil { reported("Invalid Endpoint: not a url") }

        server.answer("/done", 200, "{}")
        assertSame(AdLoadState.Idle.INSTANCE, complete())
        val body = JSONObject(server.requestsTo("/done").single().body)
        assertEquals("reward", body.getString("reward_token"))
        assertEquals("v1", body.getString("viewing_id"))
        assertEquals("distributor", body.getString("distributorid"))

        server.answer("/done", 202, "")
        assertSame(AdLoadState.Idle.INSTANCE, complete())
        Start.idleUntil { reported("202 response from offer completion") }
        assertTrue(reported("202 response from offer completion"))

        server.answer("/done", 500, "")
        assertTrue(complete() is AdLoadState.Failure)
    }

    @Test
    fun durationUpdateIsPutToTheEndpointAndViewing() {
        script.setDurationUpdateEndpoint(server.url("/durations"))
        Start.idleUntil { true }
        events.sendDurationUpdateTracking("token", "v1", "12")
        Start.idleUntil { server.requestsTo("/durations/v1").isNotEmpty() }
        val request = server.requestsTo("/durations/v1").single()
        assertEquals("PUT", request.method)
        assertEquals("12", JSONObject(request.body).getString("duration"))
        assertEquals("user", JSONObject(request.body).getString("uid"))
    }
}
