package app.presentation

/**
 * Receives what the ad screens report back: the offer dismissed or rewarded, and the required
 * information form completed or cancelled.
 */
interface ActivityResultListener {
    fun onAdDismissed(succeededToLoad: Boolean)

    fun onAdRewarded()

    fun requiredInfoPresentationCancelled()

    /**
     * @param requiredInfoParams the answers as a JSON object
     */
    fun requiredInfoPresentationCompletedWithParams(requiredInfoParams: String)
}
