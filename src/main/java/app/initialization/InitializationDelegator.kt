package app.initialization

/**
 * Receives what the script hands on while it initializes.
 */
internal interface InitializationDelegator {
    fun initializeOm(omSdkUrl: String, omPartnerName: String, omApiVersion: String)

    fun reportCompletion(completionEndpoint: String)

    fun reportDurationUpdate(durationUpdateEndpoint: String)

    fun reportSharingEndpoint(sharingEndpoint: String)
}
