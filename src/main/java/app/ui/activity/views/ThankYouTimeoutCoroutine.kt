package app.ui.activity.views

import app.bridge.ErrorType
import com.hyprmx.android.sdk.activity.HyprMXVastViewController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Wait for the timeout; if the thank you page has not finished loading by then, report an error and dismiss the ad
 */
internal suspend fun CoroutineScope.thankYouTimeoutCoroutine(controller: HyprMXVastViewController) {
    // The thank you page gets 8000 ms to finish loading.
    delay(8000L)
    // A cancelled coroutine reports nothing; any WebView progress below 100 counts as a failed
    // load.
    if (isActive && controller.webView.progress != 100 /* load finished */) {
        controller.clientErrorController.sendClientError(ErrorType.HYPRErrorExitingAd, "Error loading the thank you page for vast.", 2)
        controller.dismissAd()
    }
}
