/*
 * Robolectric tests for DefaultEventController after start-up with no placements. The script sets
 * the completion and duration endpoints through the init bridge, and requests then go to the
 * LocalServer. Offer completion is expected to map a 200 or 202 response to Idle and a 500 to
 * Failure, reporting a 202 as a client error. Each call to complete first changes the server's
 * answer for /done.
 */
package app.ad.state

import app.initialization.InitializationController
import app.testing.LocalServer
import app.testing.Start
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultEventControllerTest {
    private val server = LocalServer()
    private val start = Start().started("[]")
    private val script = start.bridge("HYPRInitListener") as InitializationController
    private val events = start.controller.eventController as DefaultEventController

    @After
    fun tearDown() = server.close()

    /**
     * Waits for a client error capture containing the message, then returns whether one arrived.
     */
    private fun reported(message: String): Boolean {
        Start.idleUntil { server.requestsTo("/client_error_captures").any { it.body.contains(message) } }
        return server.requestsTo("/client_error_captures").any { it.body.contains(message) }
    }

    private fun complete(code: Int): AdLoadState {
        server.answer("/done", code, "")
        return runBlocking { events.sendOfferCompletionRequest("uid", "reward", "token", "v1") }
    }

    @Test
    fun offerCompletionAnswersIdleOrFailureAndA202IsReported() {
        script.setCompletionEndpoint(server.url("/done"))
        // The invalid endpoint is reported and is not used, so later completions still reach
        // /done.
        script.setCompletionEndpoint("not a url")
        assertTrue(reported("Invalid Endpoint: not a url"))
        assertSame(AdLoadState.Idle.INSTANCE, complete(200))
        val body = JSONObject(server.requestsTo("/done").single().body)
        assertEquals("reward v1 distributor", "${body["reward_token"]} ${body["viewing_id"]} ${body["distributorid"]}")
        assertSame(AdLoadState.Idle.INSTANCE, complete(202))
        assertTrue(reported("202 response from offer completion"))
        // A 500 answer turns into a Failure state.
        assertTrue(complete(500) is AdLoadState.Failure)
    }

    @Test
    fun durationUpdateIsPutToTheEndpointAndViewing() {
        script.setDurationUpdateEndpoint(server.url("/durations"))
        // Runs pending work once so the endpoint is in place before the update is sent.
        Start.idleUntil { true }
        events.sendDurationUpdateTracking("token", "v1", "12")
        Start.idleUntil { server.requestsTo("/durations/v1").isNotEmpty() }
        val request = server.requestsTo("/durations/v1").single()
        // The viewing id is added to the endpoint path, and the body carries the duration and the
        // user id.
        assertEquals("PUT 12 user", "${request.method} ${JSONObject(request.body)["duration"]} ${JSONObject(request.body)["uid"]}")
    }
}
