/*
 * Forwards ad progress events to a JavaScript presentation object by evaluating script calls
 * through the session engine. startAdProgressTracking should run first, since it stores the
 * viewing id that the other calls pass on; before that, progress updates are dropped. Once a close
 * action has been recorded, later close actions and progress updates are ignored.
 */
package app.ad.state

import app.core.SessionResources
import com.hyprmx.android.sdk.analytics.AdClosedAction
import com.hyprmx.android.sdk.analytics.AdProgressState
import com.hyprmx.android.sdk.utility.HyprMXLog
import org.json.JSONObject

/**
 * Updates the WebView when ad progress happens.
 *
 * @property updateAdProgressState Updates the progress of the ad.
 * @property startAdProgressTracking Start tracking the ad progress.
 */
class DefaultAdProgressTracking @JvmOverloads constructor(
    private val jsEngine: SessionResources,
    private val distributorId: String,
    private val userId: String,
    private val offerType: String,
    private val jsName: String = "HYPRPresentationController"
) : AdProgressTracking {

    private var viewingId: String? = null

    /**
     * Set by the first close action even if no viewing id exists yet; it then blocks later close
     * and progress updates.
     */
    private var closedTrackingSent = false

    override suspend fun updateAdClosedAction(action: AdClosedAction) {
        HyprMXLog.d("updateAdClosedAction - ${action.value}")
        if (closedTrackingSent) {
            HyprMXLog.e("Ad closed tracking already sent for viewing id: $viewingId")
            return
        } else {
            closedTrackingSent = true
        }
        // With no viewing id nothing is sent, and because the flag is already set, the close is
        // never sent afterwards.
        viewingId?.let { vId ->
            jsEngine.evaluate("$jsName.updateAdClosedAction('${action.value}', '$viewingId')")
        }
    }

    override suspend fun updateAdProgressState(state: AdProgressState) {
        if (closedTrackingSent) {
            HyprMXLog.d("Ad progress state change ($state) received after ad finished. Ignoring.")
            return
        }
        if (viewingId == null) {
            HyprMXLog.d("Ignore updateAdProgressState - ${state.value}")
        } else {
            HyprMXLog.d("updateAdProgressState - ${state.value}")
            jsEngine.evaluate("$jsName.updateAdProgressState('${state.value}', '$viewingId')")
        }
    }

    override suspend fun startAdProgressTracking(viewingId: String) {
        HyprMXLog.d("startAdProgressTracking - $offerType - $viewingId")
        // Replaces any earlier viewing id; the closed flag is not cleared, so calls after a close
        // stay ignored.
        this.viewingId = viewingId

        // Each value is quoted and escaped, so a quote in it cannot break the script.
        val args = """
      { 'viewingID': ${JSONObject.quote(viewingId)},
        'distributorID': ${JSONObject.quote(distributorId)},
        'userID': ${JSONObject.quote(userId)}, 
        'offerType':${JSONObject.quote(offerType)} } 
      """.trimIndent()
        jsEngine.evaluate("$jsName.startAdProgressTracking($args)")
    }
}
