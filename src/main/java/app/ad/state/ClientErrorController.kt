/*
 * Lets the web app configure client error reporting and report its own validation errors, and lets
 * native code report errors too. setErrorConfiguration writes the minSeverity and endpoint fields
 * that each sendClientError coroutine reads when it runs. sendClientError logs every error, drops
 * those below minSeverity, and posts the rest with the platform parameters and the log history.
 */
package app.ad.state

import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import app.bridge.ErrorType
import app.core.SessionResources
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.utility.HyprMXProperties
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 *  Controller implementation for [ClientErrorControllerIf]. Responsible for creating JS bridge
 *  functions for webapp to report client errors.
 *
 *  setErrorConfiguration stores the minimum severity of errors that are reported and, if it is a
 *  valid URL, the endpoint used for sending client errors. Errors with a lower severity are
 *  discarded.
 */
internal class ClientErrorController(
    private var errorReportingEndpoint: String = "${HyprMXProperties.baseUrl}/client_error_captures",
    private var minSeverity: Int = 3,
    private val platformData: ParameterCollectorIf,
    jsEngine: SessionResources,
    private val networkController: NetworkController,
    private val threadAssert: ThreadAssert,
    scope: CoroutineScope
) : ClientErrorControllerIf, ClientErrorControllerIf.JsInterface, CoroutineScope by CoroutineScope(scope.coroutineContext + CoroutineName("ClientErrorController")) {

    init {
        jsEngine.addJavascriptInterface(this, "HYPRErrorController")
    }

    @JavascriptInterface
    override fun setErrorConfiguration(errorReportingEndpoint: String, severity: Int) {
        // The threshold is updated even when the endpoint is rejected, so the previous endpoint
        // stays in use with the new threshold.
        minSeverity = severity
        if (URLUtil.isValidUrl(errorReportingEndpoint)) {
            this.errorReportingEndpoint = errorReportingEndpoint
        } else {
            val errorMsg = "Invalid Endpoint: $errorReportingEndpoint"
            // The bad endpoint is reported at severity 4 and checked against the threshold just
            // set: if severity 5 was configured, this report is dropped.
            launch {
                sendClientError(
                    ErrorType.HYPRErrorInvalidEndpoint,
                    errorMsg,
                    4
                )
            }
        }
    }

    /**
     * Returns at once; the filtering and posting run in a launched coroutine, which reads
     * minSeverity and the endpoint when it runs.
     */
    override fun sendClientError(
        hyprMXErrorType: ErrorType,
        errorMessage: String,
        severity: Int
    ) {
        launch {
            HyprMXLog.d(
                """
            Client Error Capture:
                type: $hyprMXErrorType
                message: $errorMessage
                severity: $severity
        """
            )

            // Errors below the configured severity are not reported
            if (severity < minSeverity) return@launch

            try {
                val params = platformData.getParameters().apply {
                    put("errorMessage", errorMessage)
                    // The type is sent as its enum ordinal, so reordering ErrorType changes the
                    // key the server receives.
                    put("errorTypeKey", hyprMXErrorType.ordinal.toString())
                    put("value", HyprMXLog.getLoggedMessages())
                }.toString()

                val response = networkController.postRequest(errorReportingEndpoint, params)
                if (response.isResponseCodeSuccessful()) {
                    HyprMXLog.d("Successfully sent client error captures")
                }
            } catch (e: JSONException) {
                threadAssert.shouldNeverBeCalled(e.message)
            }
        }
    }

    @JavascriptInterface
    override fun sendClientErrorCapture(
        validationErrorCollection: String,
        errorType: String,
        errorMessage: String,
        severity: Int
    ) {
        // Always reported as a JSON validation error, with the usual severity filtering.
        launch {
            sendClientError(
                ErrorType.HYPRErrorTypeJsonValidation,
                errorMessage,
                severity
            )
        }
    }
}
