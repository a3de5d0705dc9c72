package app.ui.activity.views

/**
 * Hands presenters from the presentation controller to the activities it starts: each is set
 * before startActivity and read by the activity when it is created.
 */
object AdSessionPresenterReference {
    /** The presenter of the offer viewer. */
    @JvmStatic
    var adSessionPresenter: ViewControllerComponent? = null

    /** The presenter of the required information screen. */
    @JvmStatic
    var requiredInfoPresenter: OfferScreenMarker? = null

    /** The presenter of the no-ad screen. */
    @JvmStatic
    var uiComponents: ActivityPresenter? = null

    /**
     * Drops all presenters, so that no later activity picks up an old session.
     */
    @JvmStatic
    fun reset() {
        adSessionPresenter = null
        requiredInfoPresenter = null
        uiComponents = null
    }
}
