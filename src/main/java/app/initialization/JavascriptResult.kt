package app.initialization

/**
 * Outcome of fetching a core script.
 */
internal sealed class JavascriptResult {
    class JavascriptSuccess(val value: String) : JavascriptResult()

    class JavascriptError(val message: String) : JavascriptResult()
}
