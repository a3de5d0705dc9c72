package app.ui.activity.views

import com.hyprmx.android.sdk.activity.HyprMXVastViewController
import com.hyprmx.android.sdk.analytics.AdClosedAction

/**
 * Enables closing and closes the ad with an unknown close action
 */
internal suspend fun HyprMXVastViewController.thankYouUrlCoroutine() {
    // Closing is enabled before closeAd runs, so the close is never blocked.
    setCloseEnabled(true)
    closeAd(AdClosedAction.UNKNOWN)
}
