/*
 * Declares the callbacks through which a placement reports availability, expiry, start, close
 * (with whether the ad finished) and display errors.
 */
package com.hyprmx.android.sdk.placement

import com.hyprmx.android.sdk.core.HyprMXErrors

/**
 * Receives a placement's load and show events.
 */
interface PlacementListener {
    fun onAdAvailable(placement: Placement)
    fun onAdNotAvailable(placement: Placement)
    fun onAdExpired(placement: Placement)
    fun onAdStarted(placement: Placement)
    fun onAdClosed(placement: Placement, finished: Boolean)
    fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors)
}
