/*
 * Fetches new JavaScript over the network, or deletes the stored core JS, then builds a fresh
 * HyprMXController2 with the old controller's context, distributor and user IDs and the given
 * consent. update runs the network path inside one timeout: requestNewJavascript, then
 * onUpdateJavascript. rollback deletes the stored file and initializes the new controller with
 * null. Placements move to the new controller only if its initialize returns Success. Otherwise
 * its resources are released and UpdateNoChange is returned, so the caller keeps the old
 * controller.
 */
package app.initialization

import app.bridge.ErrorType
import app.core.HyprMXController2
import app.core.StorageHelper
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.network.ConnectionConfiguration
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.withTimeout

internal class UpdateController(
    private val networkController: NetworkController,
    private val storageHelper: StorageHelper,
    private val clientErrorController: ClientErrorControllerIf
) : DownloadManager {

    suspend fun onUpdateJavascript(
        requestedJs: String,
        controller: HyprMXController2,
        consentStatus: ConsentStatus
    ): UpdateResult {
        val nextController = HyprMXController2(
            controller.context,
            controller.distributorId,
            controller.userId,
            consentStatus
        )
        // Placements are transferred only after a Success result, so the old controller is never
        // emptied for a candidate that failed to start.
        return if (nextController.initialize(requestedJs) is HyprMXController2.Result.Success) {
            HyprMXController2.transferPlacements(nextController, controller)
            UpdateResult.UpdateReady(nextController)
        } else {
            nextController.releaseResources()
            UpdateResult.UpdateNoChange
        }
    }

    // Reverting back to the sharedJS implementation is the same as requesting an update
    // with a null JS blob.
    override suspend fun rollback(
        controller: HyprMXController2,
        consentStatus: ConsentStatus
    ): UpdateResult {
        HyprMXLog.v("Received SDK Rollback Message.")
        // If the file cannot be deleted, a client error is reported and no new controller is
        // built.
        val result = storageHelper.deleteCoreJSFile()
        if (!result) {
            clientErrorController.sendClientError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "Rollback requested against base SDK", 3
            )
            return UpdateResult.UpdateNoChange
        }

        val nextController = HyprMXController2(
            controller.context,
            controller.distributorId,
            controller.userId,
            consentStatus
        )
        return if (nextController.initialize(null) is HyprMXController2.Result.Success) {
            HyprMXController2.transferPlacements(nextController, controller)
            UpdateResult.UpdateReady(nextController)
        } else {
            nextController.releaseResources()
            UpdateResult.UpdateNoChange
        }
    }

    suspend fun requestNewJavascript(
        url: String,
        timeout: Long
    ): JavascriptResult {
        val configuration = ConnectionConfiguration(timeout = timeout.toInt())
        // A Success response with an unsuccessful status code and any non-Success response both
        // produce the same JavascriptError message.
        return when (val response = networkController.getRequest(url, configuration)) {
            is NetworkResponse.Success -> if (response.isResponseCodeSuccessful()) {
                // The body is cast to String. If that cast throws inside update, the exception is
                // caught there and becomes UpdateFailed.
                JavascriptResult.JavascriptSuccess(response.value as String)
            } else {
                return JavascriptResult.JavascriptError(
                    "Error upgrading javascript with unsuccessful network response."
                )
            }
            else -> return JavascriptResult.JavascriptError(
                "Error upgrading javascript with unsuccessful network response."
            )
        }
    }

    override suspend fun update(
        url: String,
        controller: HyprMXController2,
        consentStatus: ConsentStatus,
        timeoutMillis: Long
    ): UpdateResult {
        return try {
            // The same timeoutMillis bounds the connection and the whole fetch-plus-initialize
            // sequence. On expiry, withTimeout throws TimeoutCancellationException, which the
            // catch below turns into UpdateFailed.
            withTimeout(timeoutMillis) {
                when (val newJavascriptResult = requestNewJavascript(url, timeoutMillis)) {
                    is JavascriptResult.JavascriptSuccess -> {
                        val javascript = newJavascriptResult.value
                        onUpdateJavascript(javascript, controller, consentStatus).let {
                            if (it is UpdateResult.UpdateReady) {
                                return@withTimeout it
                            }
                        }
                    }
                    is JavascriptResult.JavascriptError -> HyprMXLog.e(newJavascriptResult.message)
                }
                // Reached when the fetch fails or the new JS does not initialize, so both cases
                // give UpdateNoChange.
                return@withTimeout UpdateResult.UpdateNoChange
            }
        } catch (ex: Exception) {
            // Any exception from the fetch, the cast or initialization yields UpdateFailed instead
            // of propagating.
            UpdateResult.UpdateFailed
        }
    }
}
