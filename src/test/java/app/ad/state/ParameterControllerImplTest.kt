/*
 * Robolectric tests for ParameterControllerImpl, reached through the script bridge after start-up
 * with no placements. Each parameter call is expected to answer by evaluating a script callback.
 * The answer helper waits for that script and splits it into the callback's leading arguments and
 * the parameters object that ends it. The low power test flips Robolectric's power manager and
 * broadcasts the change.
 */
package app.ad.state

import android.content.Intent
import android.os.PowerManager
import app.testing.LocalServer
import app.testing.Start
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ParameterControllerImplTest {
    private val server = LocalServer()
    private val start = Start().started("[]")
    private val parameters = start.bridge("HYPRRequestParamListener") as ParameterControllerImpl

    @After
    fun tearDown() = server.close()

    /** The callback the script got: its leading arguments, and the parameters that close it. */
    private fun answer(call: () -> Unit): Pair<String, JSONObject> {
        val before = start.lastScript()
        call()
        Start.idleUntil { start.lastScript() != before }
        val script = start.lastScript()
        // The parameters object is the last argument, and the call ends with ")". For cb("ctx",
        // {...}), the +2 keeps `cb("ctx", ` as the prefix and leaves the object from "{" up to the
        // closing parenthesis.
        val at = script.lastIndexOf(", {") + 2
        return script.substring(0, at) to JSONObject(script.substring(at, script.length - 1))
    }

    @Test
    fun parameterCallsAnswerTheCallbackWithTheirParameters() {
        val (cache, cached) = answer { parameters.getCacheParams("ctx", null, "cb") }
        // With nothing preloaded, the cache parameters hold an empty VAST list.
        assertEquals("cb(\"ctx\", " to 0, cache to cached.getJSONArray("preloaded_vast_ads").length())
        val (catalog, base) = answer { parameters.getCatalogFrameParams("p", "cb") }
        assertEquals("cb(\"p\", " to "distributor", catalog to base.getString("distributorid"))
        assertEquals("cb(\"oops\", ", answer { parameters.getErrorParams("oops", "cb") }.first)
        val tracking = answer { parameters.getTrackingParams("rewarded_one", "http://t", "cb") }.first
        // The URL argument is expected in JSON string form, between its leading arguments and the
        // parameters.
        assertEquals("cb(\"rewarded_one\", ${JSONObject.quote("http://t")}, ", tracking)
    }

    @Test
    fun lowPowerFlagFollowsTheDevice() {
        val context = RuntimeEnvironment.getApplication()
        assertFalse(parameters.getIsLowPowerEnabled())
        shadowOf(context.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        // The broadcast only reaches the receiver once the main looper runs, which the next line
        // allows.
        context.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        Start.idleUntil { true }
        assertTrue(parameters.getIsLowPowerEnabled())
    }
}
