package app.presentation

import com.hyprmx.android.sdk.placement.Placement

/**
 * Where the presentation controller looks up the placement that a script callback names.
 */
internal interface PresentationDelegator {
    fun getPlacement(placementName: String): Placement?
}
