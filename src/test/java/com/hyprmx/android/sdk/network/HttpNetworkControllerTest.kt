/*
 * Sends requests to a local server where /ok answers 200 "hello" and /bad answers 500 "oops". A
 * plain GET or POST gives Success even for 500, with `isResponseCodeSuccessful` false, while the
 * streaming `request` turns the 500 into a Failure carrying the code. A refused connection also
 * fails, with code -1.
 */
package com.hyprmx.android.sdk.network

import app.testing.LocalServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** GET / POST / PUT and the streaming form against the local server: body, code, headers, failure. */
@RunWith(RobolectricTestRunner::class)
class HttpNetworkControllerTest {
    @Test
    fun requests() = runBlocking {
        val controller = HttpNetworkController(RuntimeEnvironment.getApplication())
        LocalServer().answer("/ok", 200, "hello").answer("/bad", 500, "oops").use { server ->
            val get = controller.getRequest(server.url("/ok")) as NetworkResponse.Success
            // "hello" is 5 bytes, so `length` is 5L and the first content-length header value is
            // "5".
            assertEquals(listOf("hello", 5L, "5", true), listOf(get.value, get.length, get.headers["content-length"]?.first(), get.isResponseCodeSuccessful()))
            val post = controller.postRequest(server.url("/bad"), "{}") as NetworkResponse.Success
            assertEquals(listOf(500, "oops", false), listOf(post.code, post.value, post.isResponseCodeSuccessful()))
            controller.putRequest(server.url("/ok"), "b")
            // The server records each request's method and body in order; the GET has an empty
            // body, hence "GET ".
            assertEquals(listOf("GET ", "POST {}", "PUT b"), server.requests.map { "${it.method} ${it.body}" })

            assertEquals("hello", (controller.request(server.url("/ok")) { it.bufferedReader().readText() } as NetworkResponse.Success).value)
            // On a 500 the failure carries the code and the reader's "read" result is not
            // returned.
            assertEquals(500, (controller.request(server.url("/bad")) { "read" } as NetworkResponse.Failure).code)
        }
        // Port 1 refuses the connection; with no response at all the failure code is -1.
        assertEquals(-1, (controller.getRequest("http://127.0.0.1:1/", ConnectionConfiguration(1000)) as NetworkResponse.Failure).code)
    }
}
