/*
 * Enumerates error categories, each paired with a fixed human-readable description. Because
 * toString returns that description, concatenating or logging a constant prints the message rather
 * than the constant name, while name() and valueOf still use the constant identifiers.
 */
package app.bridge;

public enum ErrorType {
    HYPRErrorTypeFailureToLoad("Could not load from the API"),

    HYPRErrorTypeFailureToLoadImage("Could not load image from the specified URL"),

    HYPRErrorTypeVastCachingAssetError("Error while caching VAST asset"),

    HYPRErrorTypeVastPlayerError("Error occurred while playing a VAST video"),

    HYPRErrorTypeUnspecified("Unspecified Error Type"),

    HYPRErrorTypeSDKInternalError("SDK Internal Error"),

    HYPRErrorTypePostOfferQuestionsNotSupported("Post Ad Questions are not supported by the Android SDK"),

    HYPRErrorTypeJSONParsingFailure("There was an error parsing the JSON object"),

    HYPRErrorTypeWebTrafficEmptyResponse("WebTraffic offer contents JSON String returned empty"),

    HYPRErrorTypeShouldNeverHappen("This should NEVER happen."),

    HYPRErrorTypeJsonValidation("JSON validation error."),

    HYPRErrorCollectionTypeJavaScriptEvaluation("Error while evaluating shared javascript."),

    HYPRErrorAdDisplay("Error while viewing an offer."),

    HYPRErrorExitingAd("Ad was exited unintentionally."),

    HYPRErrorTypeCacheJournal("There was an error with the cache journal"),

    HYPRErrorInvalidEndpoint("Invalid endpoint send from server."),

    HYPRErrorInvalidURL("An error occurred while converting an String to a URL");

    /**
     * Set once per constant by the constructor and exposed directly as well as through toString.
     */
    public final String description;

    ErrorType(final String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
