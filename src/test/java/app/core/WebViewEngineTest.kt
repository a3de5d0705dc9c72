package app.core

import android.content.Context
import android.webkit.ConsoleMessage
import app.core.HyprMXController2.Result
import app.initialization.InitializationController
import app.testing.LocalServer
import app.testing.Start
import com.hyprmx.android.sdk.core.HyprMXState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebViewEngineTest {
    private lateinit var server: LocalServer
    private fun reported(message: String) = server.requestsTo("/client_error_captures").any { it.body.contains(message) }

    @Before
    fun setUp() {
        server = LocalServer()
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun initializationAnswerResolvesOnceAndALateAnswerIsReported() {
        val start = Start().started("""[{"id":1,"type":"rewarded","name":"p"}]""")
        assertSame(Result.Success, start.result())
        assertEquals(HyprMXState.INITIALIZATION_COMPLETE, start.controller.initializationStatus)
        assertTrue(start.controller.getPlacement("p")!!.name == "p")

        (start.bridge("HYPRInitListener") as InitializationController).initializationFailed("late")
        Start.idleUntil { reported("Initialization received complete already. Ignoring Failure") }
        assertTrue(reported("Initialization received complete already. Ignoring Failure"))
        assertEquals(HyprMXState.INITIALIZATION_COMPLETE, start.controller.initializationStatus)
    }

    @Test
    fun scriptFailuresFailTheInitialization() {
        val forbidden = Start()
        forbidden.initialize()
        forbidden.finishPageLoad()
        (forbidden.bridge("HYPRInitListener") as InitializationController).initializationFailed("HTTP 406")
        forbidden.done()
        assertSame(Result.Failure, forbidden.result())
        assertEquals(HyprMXState.INITIALIZATION_FAILED, forbidden.controller.initializationStatus)
    }

    @Test
    fun consoleErrorSetsTheErrorStateAndIsReported() {
        val start = Start()
        start.initialize()
        val message = ConsoleMessage("Uncaught TypeError: x is undefined", "file://", 1, ConsoleMessage.MessageLevel.ERROR)
        shadowOf(start.webView()).webChromeClient!!.onConsoleMessage(message)
        start.finishPageLoad()
        start.done()
        assertTrue(start.engine().hasError)
        assertSame(Result.Failure, start.result())
        Start.idleUntil { reported("Uncaught TypeError: x is undefined") }
        assertTrue(reported("Uncaught TypeError: x is undefined"))
    }

    @Test
    fun storedCoreScriptWinsOverTheAssetUntilTheBuildVersionChanges() {
        val context = RuntimeEnvironment.getApplication()
        val stored = File(context.filesDir, "hyprMX_js/hyprMX_sdk_core.js")
        stored.parentFile!!.mkdirs()
        stored.writeText("var stored = 1;")
        val prefs = context.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE)
        prefs.edit().putInt("sdk_build_version", 235).commit()

        val start = Start()
        start.initialize()
        assertTrue(shadowOf(start.webView()).lastLoadDataWithBaseURL.data.contains("var stored = 1;"))

        prefs.edit().putInt("sdk_build_version", 234).commit()
        val upgraded = Start()
        upgraded.initialize()
        val loaded = shadowOf(upgraded.webView()).lastLoadDataWithBaseURL.data
        assertFalse(loaded.contains("var stored = 1;"))
        assertTrue(loaded.contains("Stand-in for the core script"))
        assertFalse(stored.exists())
        assertEquals(235, prefs.getInt("sdk_build_version", 0))
    }
}
