/*
 * Robolectric test for ClientErrorController. It checks that a capture is posted only when its
 * severity reaches the configured threshold, and that the post carries the error type's ordinal
 * and the distributor and user ids. A later invalid endpoint still changes the threshold, but is
 * itself reported to the endpoint already in use.
 */
package app.ad.state

import app.bridge.ErrorType
import app.testing.LocalServer
import app.testing.Start
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClientErrorControllerTest {
    private val server = LocalServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun errorsAtOrAboveTheSeverityArePostedAndAnInvalidEndpointIsKeptOut() {
        val errors = (Start().bridge("HYPRErrorController") as ClientErrorController)
        val posted = { server.requestsTo("/errors").map { JSONObject(it.body) } }
        errors.setErrorConfiguration(server.url("/errors"), 4)
        // Severity 3 is below the threshold of 4, so only the next call posts.
        errors.sendClientErrorCapture("[]", "validation", "below", 3)
        errors.sendClientErrorCapture("[]", "validation", "at", 4)
        Start.idleUntil { posted().isNotEmpty() }
        val first = posted().single()
        val type = ErrorType.HYPRErrorTypeJsonValidation.ordinal
        assertEquals("$type distributor user", "${first["errorTypeKey"]} ${first["distributorid"]} ${first["userid"]}")

        // The threshold still changes; the invalid endpoint is reported to the one kept.
        errors.setErrorConfiguration("not a url", 2)
        errors.sendClientErrorCapture("[]", "validation", "low", 2)
        Start.idleUntil { posted().size == 3 }
        // Three posts in all: "at", the invalid endpoint report, and "low", now that the threshold
        // is 2.
        assertEquals(setOf("at", "Invalid Endpoint: not a url", "low"), posted().map { it.getString("errorMessage") }.toSet())
    }
}
