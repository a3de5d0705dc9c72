package app.presentation

/**
 * Tells an ad's page about changes to its presentation.
 */
interface PresentationCustomEventController {
    fun sendAdClosed()

    fun sendSharingPresented()

    fun sendSharingClosed()

    fun sendAppPaused()

    fun sendAppResumed()
}
