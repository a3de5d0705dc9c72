package app.ui.activity.views

import com.hyprmx.android.sdk.activity.HyprMXWebTrafficViewController
import com.hyprmx.android.sdk.analytics.AdClosedAction

/**
 * Enables closing and closes the ad with an unknown close action
 */
internal suspend fun HyprMXWebTrafficViewController.webTrafficSetupCoroutine() {
    // Closing is enabled first, so the following closeAd is not refused.
    setCloseEnabled(true)
    closeAd(AdClosedAction.UNKNOWN)
}
