package com.hyprmx.android.sdk.placement

/**
 * A placement listener that is also told of rewards.
 */
interface RewardedPlacementListener : PlacementListener {
    fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int)
}
