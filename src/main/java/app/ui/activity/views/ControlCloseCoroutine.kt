/*
 * Closes the controller's ad, recording the native close button as the close action.
 */
package app.ui.activity.views

import com.hyprmx.android.sdk.activity.HyprMXBaseViewController
import com.hyprmx.android.sdk.analytics.AdClosedAction

internal suspend fun HyprMXBaseViewController.controlCloseCoroutine() {
    closeAd(AdClosedAction.NATIVE_CLOSE_BUTTON)
}
