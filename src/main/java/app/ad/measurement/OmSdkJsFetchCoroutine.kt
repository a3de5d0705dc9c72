package app.ad.measurement

import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Fetches the OM SDK Js library in a co-routine.
 */
class OmSdkJsFetchCoroutine(private val controller: OmAdSessionManager, private val url: String) {

    /**
     * Launches [fetch] in the controller's scope.
     */
    fun start(): Job = controller.launch { fetch() }

    /**
     * Fetches the library and stores its source in the controller
     */
    suspend fun fetch() {
        val response = controller.networkController.getRequest(url)
        // Both a Success result and a successful status code are needed before the body is trusted
        // as the script source.
        if (response is NetworkResponse.Success && response.isResponseCodeSuccessful()) {
            // If the value is not a String, this cast throws. On failure the previously stored
            // source is left unchanged.
            controller.omJsSource = response.value as String
        } else {
            HyprMXLog.e("Error with network call to fetch OM SDK js library. $url")
        }
    }
}
