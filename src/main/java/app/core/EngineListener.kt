package app.core

/**
 * Told by [WebViewEngine] when the core script throws an uncaught error.
 */
interface EngineListener {
    fun initializationFailedWithError(error: String)
}
