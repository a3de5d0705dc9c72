package app.ui.activity.views

import com.hyprmx.android.sdk.activity.HyprMXWebTrafficViewController
import kotlinx.coroutines.channels.consumeEach

/**
 * Pass along events to the controller's internal functions
 */
internal suspend fun HyprMXWebTrafficViewController.trampolineSubscriptionCoroutine() {
    // Suspends until the channel closes, handling each load result in arrival order.
    adLoadChannel.consumeEach { loadResult ->
        handleLoadResult(loadResult)
    }
}
