/*
 * Robolectric tests of the script engine in two cases, with reports checked at the local server.
 * An initialization answer that arrives after the first one is ignored, and the ignored answer is
 * sent to the error-capture endpoint. A console message at ERROR level marks the engine as failed
 * and is reported, while a LOG-level one leaves it unmarked.
 */
package app.core

import android.webkit.ConsoleMessage
import app.core.HyprMXController2.Result
import app.initialization.InitializationController
import app.testing.LocalServer
import app.testing.Start
import com.hyprmx.android.sdk.core.HyprMXState
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewEngineTest {
    private val server = LocalServer()

    @After
    fun tearDown() = server.close()

    /**
     * Reports are sent in the background, so this idles until a capture whose body holds the
     * message has arrived. It then checks again, so a wait that ran out returns false instead of
     * passing.
     */
    private fun reported(message: String): Boolean {
        Start.idleUntil { server.requestsTo("/client_error_captures").any { it.body.contains(message) } }
        return server.requestsTo("/client_error_captures").any { it.body.contains(message) }
    }

    @Test
    fun initializationAnswerResolvesOnceAndALateAnswerIsReported() {
        val start = Start().started("""[{"id":1,"type":"rewarded","name":"p"}]""")
        assertSame(Result.Success, start.result())
        (start.bridge("HYPRInitListener") as InitializationController).initializationFailed("late")
        assertTrue(reported("Initialization received complete already. Ignoring Failure"))
        assertEquals(HyprMXState.INITIALIZATION_COMPLETE, start.controller.initializationStatus)
    }

    @Test
    fun consoleErrorSetsTheErrorStateAndIsReported() {
        val start = Start()
        val chrome = shadowOf(start.webView()).webChromeClient!!
        // A LOG-level line is not treated as an error, so hasError stays false until the
        // ERROR-level message below.
        chrome.onConsoleMessage(ConsoleMessage("a log line", "", 1, ConsoleMessage.MessageLevel.LOG))
        assertFalse(start.engine().hasError)
        chrome.onConsoleMessage(ConsoleMessage("Uncaught TypeError: x is undefined", "", 1, ConsoleMessage.MessageLevel.ERROR))
        assertTrue(start.engine().hasError)
        assertTrue(reported("Uncaught TypeError: x is undefined"))
    }
}
