package app.mraid.preload

import android.os.Environment
import app.ad.state.ParameterControllerImpl
import app.core.HyprMXController2
import app.testing.LocalServer
import app.testing.Start
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs

/** The ad server, and the module created and initialized as the app does it (which opens the cache). */
@RunWith(RobolectricTestRunner::class)
abstract class CacheTestBase {
    lateinit var server: LocalServer
    lateinit var start: Start
    internal val module: HyprMXController2 get() = start.controller
    val context get() = RuntimeEnvironment.getApplication()
    /** The cache bridge object that the script calls. */
    val bridge get() = start.bridge("HYPRCacheListener") as PreloadController
    val lastScript: String get() = start.lastScript() ?: ""
    private var calls = 0

    @Before
    fun startModule() {
        server = LocalServer()
        // The device has free space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        start = Start().started("""[{"id":1,"name":"p1","type":"rewarded"}]""")
    }

    @After
    fun stopServer() = server.close()

    fun waitFor(condition: () -> Boolean) {
        Start.idleUntil(condition)
        assertTrue("timed out", condition())
    }

    /** The cache parameters that the script's request for [placement] gets back. */
    fun cacheParams(placement: String): JSONObject {
        val callback = "cb${++calls}"
        (start.bridge("HYPRRequestParamListener") as ParameterControllerImpl).getCacheParams("ctx", placement, callback)
        waitFor { lastScript.startsWith("$callback(") }
        return JSONObject(lastScript.substringAfter(", ").removeSuffix(")"))
    }
}
