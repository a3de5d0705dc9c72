/*
 * Handles the OK on a network error dialog: it records the close as ERROR_DIALOG_OK, then notifies
 * the view controller.
 */
package app.ui.activity.views

import com.hyprmx.android.sdk.activity.HyprMXBaseViewController
import com.hyprmx.android.sdk.analytics.AdClosedAction

class ErrorDialogOkCoroutine constructor(private val viewController : HyprMXBaseViewController) {

    suspend fun run() {
        viewController.adProgressTracking().updateAdClosedAction(AdClosedAction.ERROR_DIALOG_OK)
        viewController.onNetworkErrorDismissed()
    }

}
