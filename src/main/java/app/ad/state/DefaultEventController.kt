package app.ad.state

import app.bridge.ErrorType
import app.core.SessionResources
import app.core.WebViewEngine
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.utility.HyprMXProperties
import android.webkit.URLUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * @param jsEngine The ad WebView
 * @param baseParameters base parameters for API requests
 */
class DefaultEventController(
    private val jsEngine: SessionResources,
    private val distributorId: String,
    private val userId: String,
    private val baseParameters: ParameterCollectorIf,
    private val clientErrorController: ClientErrorControllerIf,
    internal val networkController: NetworkController,
    private val threadAssert: ThreadAssert
) : AdResultMarker, CoroutineScope {

    /**
     * Cancelling this job stops every coroutine launched from this controller, including pending
     * duration updates and WebView calls.
     */
    private val job = Job()
    /**
     * Launched blocks run on the main thread, which the WebView calls and the main-thread
     * assertion in sendDurationUpdateTracking rely on.
     */
    override val coroutineContext = job + Dispatchers.Main

    private var completionEndpoint: String = HyprMXProperties.baseUrl + "/offer_completion/complete"
    internal var sharingEndpoint: String = HyprMXProperties.baseUrl + "/sharings"
    private var durationUpdateEndpoint: String = HyprMXProperties.baseUrl + "/viewings"

    /**
     * The constructor casts jsEngine to WebViewEngine, so any other SessionResources throws
     * ClassCastException here.
     */
    init {
        // post messages from js
        (jsEngine as WebViewEngine).addJavascriptInterface(this, "HYPRRequestParamListener")
    }

    /**
     * Sets a new endpoint to send sharing requests to
     */
    fun setSharingEndpoint(sharingEndpoint: String) {
        // An invalid URL leaves the previous sharing endpoint in place and is only reported.
        if (URLUtil.isValidUrl(sharingEndpoint)) {
            this.sharingEndpoint = sharingEndpoint
        } else {
            reportInvalidEndpoint(sharingEndpoint)
        }
    }

    /**
     * Sets a new endpoint to send completion requests to
     *
     * @param completionEndpoint a URL to send completion requests to
     */
    fun setCompletionEndpoint(completionEndpoint: String) {
        if (URLUtil.isValidUrl(completionEndpoint)) {
            this.completionEndpoint = completionEndpoint
        } else {
            reportInvalidEndpoint(completionEndpoint)
        }
    }

    /**
     * Sets a new endpoint to update duration to.
     *
     * @param durationUpdateEndpoint new endpoint to update duration to.
     */
    fun setDurationUpdateEndpoint(durationUpdateEndpoint: String) {
        if (URLUtil.isValidUrl(durationUpdateEndpoint)) {
            this.durationUpdateEndpoint = durationUpdateEndpoint
        } else {
            reportInvalidEndpoint(durationUpdateEndpoint)
        }
    }

    /**
     * Make post request to offer completion report endpoint.
     *
     * @param uid             The ad's UID
     * @param rewardToken     Current reward token
     * @param token           The request token
     * @param viewingId       The ad's viewing ID
     */
    suspend fun sendOfferCompletionRequest(uid: String, rewardToken: String, token: String, viewingId: String): AdLoadState {
        // The starting failure is what gets returned for a non-2xx Success response, since only a
        // 2xx code replaces it.
        var loadState: AdLoadState = AdLoadState.Failure(0, "Error sending completion request")
        try {
            // The four fields below are added straight onto the object that getParameters()
            // returns.
            val body = baseParameters.getParameters()
            body.put("uid", uid)
            body.put("reward_token", rewardToken)
            body.put("token", token)
            body.put("viewing_id", viewingId)

            val response = networkController.postRequest(completionEndpoint, body.toString())
            when(response) {
                is NetworkResponse.Success -> {
                    if (response.isResponseCodeSuccessful()) {
                        // 202 still counts as success and yields Idle; it is only reported as an
                        // error.
                        if (response.code == 202) {
                            clientErrorController.sendClientError(
                                ErrorType.HYPRErrorTypePostOfferQuestionsNotSupported,
                                "202 response from offer completion request.",
                                5
                            )
                        }
                        loadState = AdLoadState.Idle.INSTANCE
                    }
                }
                is NetworkResponse.Failure -> {
                    loadState = AdLoadState.Failure(response.code, "Failed to make http request. response: ${response.errorMessage}")
                }
            }
        } catch (e: Exception) {
            // Any exception becomes a Failure instead of propagating to the caller.
            loadState = AdLoadState.Failure(0, "Error sending completion request: ${e.message}")
        }

        loadState.let {
            if (it is AdLoadState.Failure) {
                HyprMXLog.d(it.message)
            }
        }

        return loadState
    }

    /**
     * Make a request to report impression event for webview ad.
     *
     * @param url       The ad url
     * @param viewingId The ad's viewing ID
     */
    fun sendTrackWebViewImpression(url: String, viewingId: String) {
        launch {
            // JSONObject.quote escapes and wraps each argument, so quotes in the URL or ID cannot
            // break the generated JavaScript call.
            jsEngine.evaluate("HYPREventController.sendWebTrafficVisitEvent(${JSONObject.quote(url)}, ${JSONObject.quote(viewingId)})")
        }
    }

    /**
     * Make a request to update viewing duration.
     * @param token current token from offer request
     * @param viewingId id of the viewing to update duration
     * @param duration new duration time
     */
    fun sendDurationUpdateTracking(token: String, viewingId: String, duration: String) {
        // Must be called on the main thread; the JSON body is built synchronously before the
        // request is launched.
        threadAssert.runningOnMainThread()
        val updateDurationBody = JSONObject()

        try {
            updateDurationBody.put("duration", duration)
            updateDurationBody.put("distributorid", distributorId)
            updateDurationBody.put("uid", userId)
            updateDurationBody.put("token", token)

            // The endpoint and viewingId are read when the coroutine runs, so an endpoint change
            // made before then applies to this request.
            launch {
                // The response is ignored, so a failed duration update is never retried or
                // reported.
                networkController.putRequest("$durationUpdateEndpoint/$viewingId", updateDurationBody.toString())
            }
        } catch (e: JSONException) {
            // JSONException from put is treated as impossible for these string values.
            threadAssert.shouldNeverBeCalled(e.message)
        } catch (e: IllegalArgumentException) {
            HyprMXLog.e("Error sending duration updates: ${e.message}")
        }
    }

    /**
     * Reports the time spent on a web traffic ad.
     *
     * @param url  The ad url
     * @param data The collected data to send
     */
    fun sendWebTrafficTimeSpentWithData(url: String, data: JSONObject) {
        launch {
            // The data object is serialized to a JSON string and then quoted, so JavaScript
            // receives it as a string, not an object.
            jsEngine.evaluate("HYPREventController.sendWebTrafficTimeSpent(${JSONObject.quote(url)}, ${JSONObject.quote(data.toString())})")
        }
    }

    /**
     * Used for all three endpoint setters; severity 4, versus 5 for the 202 report.
     */
    fun reportInvalidEndpoint(endpoint: String) {
        clientErrorController.sendClientError(
            ErrorType.HYPRErrorInvalidEndpoint,
            "Invalid Endpoint: $endpoint",
            4
        )
    }

    /**
     * Fires the pixel tracking events in the web ad.
     *
     * @param imageTagsToFire the image tags to fire.
     */
    fun sendPixelTrackingEvents(imageTagsToFire: String) {
        launch {
            jsEngine.evaluate("HYPREventController.sendPixelTrackingEvents(${JSONObject.quote(imageTagsToFire)})")
        }
    }

}
