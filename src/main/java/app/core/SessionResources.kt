package app.core

import java.io.Closeable

/**
 * Closeable bundle of session resources; whoever obtains it is responsible for calling close.
 * It is the script engine: native classes register their bridge objects on it and send it script.
 */
interface SessionResources : Closeable {
    suspend fun evaluate(script: String, callback: ((String) -> Unit)? = null)

    fun addJavascriptInterface(exposedObject: Any, interfaceName: String)
}
