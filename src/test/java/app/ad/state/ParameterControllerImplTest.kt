package app.ad.state

import android.content.Intent
import android.os.PowerManager
import app.testing.LocalServer
import app.testing.Start
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ParameterControllerImplTest {
    private val server = LocalServer()
    private val start = Start().started("""[{"id":1,"type":"rewarded","name":"p"}]""")
    private val parameters = start.bridge("HYPRRequestParamListener") as ParameterControllerImpl

    @After
    fun tearDown() = server.close()

    /** The script called back: the arguments before the parameters, and the parameters. */
    private fun answered(call: () -> Unit): Pair<String, JSONObject> {
        val before = start.lastScript()
        call()
        Start.idleUntil { start.lastScript() != before }
        val script = start.lastScript()
        val at = script.lastIndexOf(", {") + 2
        return script.substring(0, at) to JSONObject(script.substring(at, script.lastIndexOf(")")))
    }

    @Test
    fun parameterCallsAnswerTheCallbackWithTheMergedParameters() {
        val (cache, cacheParameters) = answered { parameters.getCacheParams("ctx", null, "cb") }
        assertEquals("cb(\"ctx\", ", cache)
        assertEquals(0, cacheParameters.getJSONArray("preloaded_vast_ads").length())

        val (catalog, base) = answered { parameters.getCatalogFrameParams("p", "cb") }
        assertEquals("cb(\"p\", ", catalog)
        assertEquals("distributor", base.getString("distributorid"))
        assertEquals(1, base.getInt("mobile_js_version"))

        assertEquals("cb(\"oops\", ", answered { parameters.getErrorParams("oops", "cb") }.first)
        assertEquals("cb({\"name\":\"p\"}, ${JSONObject.quote("http://t")}, ", answered { parameters.getTrackingParams("{\"name\":\"p\"}", "http://t", "cb") }.first)
    }

    @Test
    fun lowPowerFlagFollowsTheDevice() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        context.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        Start.idleUntil { parameters.getIsLowPowerEnabled() }
        assertTrue(parameters.getIsLowPowerEnabled())
    }
}
