/*
 * Robolectric test that changing consent through the browser config calls the script's
 * consentStatusChanged with the new status code. It also checks that the bridge and the controller
 * then report that status.
 */
package app.consent

import app.testing.LocalServer
import app.testing.Start
import com.hyprmx.android.sdk.consent.ConsentStatus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentControllerTest {
    private val server = LocalServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun consentChangeReachesTheScriptAndTheBridgeReadsIt() {
        val start = Start()
        val bridge = start.bridge("HYPRNativeConsentController") as ConsentController
        // Before any consent is set, the bridge reports 0.
        assertEquals(0, bridge.getConsentStatus())

        start.controller.browserConfig.setConsent(ConsentStatus.CONSENT_DECLINED)
        Start.idleUntil { start.lastScript() != null }
        // CONSENT_DECLINED reaches the script as code 2.
        assertEquals("HYPRConsentController.consentStatusChanged(2)", start.lastScript())
        assertEquals(2, bridge.getConsentStatus())
        assertEquals(ConsentStatus.CONSENT_DECLINED, start.controller.consentStatus)
    }
}
