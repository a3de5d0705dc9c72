/*
 * Sends one GET request to a tracking URL, either launched in the handler's scope by start or
 * inline by run, and only logs a response whose code is not successful.
 */
package app.tracking

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class VastTrackingRequestJob(private val handler: VastTrackingHandler, private val url: String) {
    /** Launches [run] in the handler's scope. */
    fun start(): Job = handler.launch { run() }

    suspend fun run() {
        val networkResponse = handler.networkController.getRequest(url)
        if (!networkResponse.isResponseCodeSuccessful()) {
            HyprMXLog.e("Error sending vast tracking for url $url")
        }
    }
}
