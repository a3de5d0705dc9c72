package app.ad.state

import com.hyprmx.android.sdk.analytics.AdClosedAction
import com.hyprmx.android.sdk.analytics.AdProgressState

/**
 * Tells the script how a shown ad progresses and how it was closed.
 */
interface AdProgressTracking {
    suspend fun updateAdClosedAction(action: AdClosedAction)

    suspend fun updateAdProgressState(state: AdProgressState)

    suspend fun startAdProgressTracking(viewingId: String)
}
