package app.initialization

/**
 * The script's answer to an initialization. The controller builds [Success], [Failure],
 * [Forbidden], [Upgrade] and [Rollback]; its readers branch on the four kinds [StatusChange],
 * [Update], [Rollback] and [Error].
 */
internal sealed class InitializationResult {

    /**
     * Initialized; [state] is the placements JSON.
     */
    open class StatusChange(val state: String) : InitializationResult()

    class Success(placementsJsonString: String) : StatusChange(placementsJsonString)

    /**
     * The script asks for the core script at [url], to be fetched within [timeoutMillis].
     */
    open class Update(val url: String, val timeoutMillis: Long) : InitializationResult()

    class Upgrade(url: String, version: Int, cacheVersion: Int) : Update(url, UPDATE_TIMEOUT_MILLIS)

    /**
     * The script asks to go back to the base core script.
     */
    object Rollback : InitializationResult()

    open class Error(val error: String) : InitializationResult()

    class Failure(error: String) : Error(error)

    /**
     * The server refused the initialization (HTTP 406).
     */
    object Forbidden : Error("406")

    companion object {
        /** Time allotted to fetching an updated core script. */
        const val UPDATE_TIMEOUT_MILLIS = 30_000L
    }
}
