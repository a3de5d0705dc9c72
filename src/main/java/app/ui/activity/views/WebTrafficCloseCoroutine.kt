package app.ui.activity.views

import com.hyprmx.android.sdk.activity.HyprMXWebTrafficViewController
import com.hyprmx.android.sdk.analytics.AdClosedAction

/**
 * Closes the ad with an unknown close action
 */
internal suspend fun HyprMXWebTrafficViewController.webTrafficCloseCoroutine() {
    // Records the close action as unknown, not as a button press.
    closeAd(AdClosedAction.UNKNOWN)
}
