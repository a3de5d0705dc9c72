package com.hyprmx.android.sdk.placement

/**
 * A placement the app loads and shows ads through.
 */
interface Placement {
    val name: String?
    var type: PlacementType
    fun isAdAvailable(): Boolean
    fun setPlacementListener(placementListener: PlacementListener?): Placement
    fun loadAd()
    fun showAd()
}
