package app.bridge

/**
 * Outcome of a GAID lookup.
 */
sealed class GaidResult {
    /**
     * @property gaid the advertising id
     * @property isLimitAdTrackingEnabled whether the user limits ad tracking
     */
    class Available(val gaid: String?, val isLimitAdTrackingEnabled: Boolean) : GaidResult()

    object GaidFailure : GaidResult()
}
