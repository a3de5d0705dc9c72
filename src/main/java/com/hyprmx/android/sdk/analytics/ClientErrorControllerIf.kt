package com.hyprmx.android.sdk.analytics

import app.bridge.ErrorType

/**
 * Reports client errors to the ad server.
 */
interface ClientErrorControllerIf {
    fun sendClientError(hyprMXErrorType: ErrorType, errorMessage: String, severity: Int)

    /** The calls the core script makes on the error controller. */
    interface JsInterface {
        fun setErrorConfiguration(errorReportingEndpoint: String, severity: Int)

        fun sendClientErrorCapture(validationErrorCollection: String, errorType: String, errorMessage: String, severity: Int)
    }
}
