package com.hyprmx.android.sdk.network

import app.testing.LocalServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** GET / POST / PUT and the streaming form against the local server: body, code, headers, failure. */
@RunWith(RobolectricTestRunner::class)
class HttpNetworkControllerTest {
    private val controller = HttpNetworkController(RuntimeEnvironment.getApplication())
    private val server = LocalServer().answer("/ok", 200, "hello").answer("/bad", 500, "oops")

    @After
    fun tearDown() = server.close()

    @Test
    fun textRequests() = runBlocking {
        val get = controller.getRequest(server.url("/ok")) as NetworkResponse.Success
        assertEquals("hello", get.value)
        assertTrue(get.isResponseCodeSuccessful())
        assertEquals(5L, get.length)
        assertEquals("5", get.headers["content-length"]?.first())

        val post = controller.postRequest(server.url("/bad"), "{\"a\":1}") as NetworkResponse.Success
        assertEquals(500 to "oops", post.code to post.value)
        assertFalse(post.isResponseCodeSuccessful())
        controller.putRequest(server.url("/ok"), "b")
        assertEquals(listOf("GET ", "POST {\"a\":1}", "PUT b"), server.requests.map { "${it.method} ${it.body}" })
    }

    @Test
    fun streamingAndFailures() = runBlocking {
        val read = controller.request(server.url("/ok")) { it.bufferedReader().readText() }
        assertEquals("hello", (read as NetworkResponse.Success).value)
        val bad = controller.request(server.url("/bad")) { "read" }
        assertEquals(NetworkResponse.Failure(500, "GET ${server.url("/bad")} answered 500"), bad)

        val down = controller.getRequest("http://127.0.0.1:1/", ConnectionConfiguration(1000))
        assertTrue(down is NetworkResponse.Failure)
        assertEquals(-1, down.code)
    }
}
