package app.placement

import com.hyprmx.android.sdk.placement.Placement

/**
 * Keeps the placements and passes their loads to, and answers from, the script.
 */
internal interface PlacementController {
    /** The current placements. */
    val placements: MutableSet<DelegatedPlacement>

    /**
     * The placement with this name; an unknown name gives an invalid placement.
     */
    fun getPlacement(placementName: String): Placement

    /**
     * Registers the placements in the JSON array and tells the script about them.
     */
    fun initializePlacements(placementsJsonString: String, placementDelegator: DelegatedPlacement.PlacementDelegate)

    /**
     * Asks the script to load an ad for the placement.
     */
    fun loadAd(placementName: String)

    fun onAdCleared(placementName: String)

    fun onAdExpired(placementName: String)

    fun onLoadAdFailure(placementName: String, error: String)

    fun onLoadAdSuccess(placementName: String, available: Boolean)
}
