package app.presentation

import app.placement.DelegatedPlacement

/**
 * The presentation side of the script, as the controller drives it: created once the placements
 * are known, then asked to show a placement's ad.
 */
internal interface PresentationListener {
    /**
     * Creates the script's presentation controller.
     */
    fun initialize()

    /**
     * Asks the script to show the ad loaded for [placement].
     */
    fun showAd(placement: DelegatedPlacement)
}
