/*
 * Posts a stored JSON body to the event controller's sharing endpoint when run.
 */
package app.ad.state

import org.json.JSONObject

internal class SharingTrackingJob(
    private val eventController: DefaultEventController,
    private val body: JSONObject
) {

    suspend fun run() {
        // The endpoint is read at run time, so a valid setSharingEndpoint call before this takes
        // effect.
        eventController.networkController.postRequest(eventController.sharingEndpoint, body.toString())
    }
}
