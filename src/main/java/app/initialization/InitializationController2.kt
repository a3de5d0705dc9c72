package app.initialization

import com.hyprmx.android.sdk.model.ParameterCollectorIf

/**
 * Initializes the core script and answers with what the script decided.
 */
internal interface InitializationController2 {
    /**
     * Sends the init call with the parameters and suspends until the script answers.
     */
    suspend fun initialize(initializationDelegator: InitializationDelegator, parameterCollector: ParameterCollectorIf): InitializationResult

    /**
     * Tells the script that the upgrade failed and suspends until it answers with the current
     * version's result.
     */
    suspend fun rollback(error: String): InitializationResult
}
