package com.hyprmx.android.sdk.network

/**
 * Outcome of a request: [Success] when the server answered (any status code), [Failure] when no
 * answer could be read.
 */
sealed class NetworkResponse<out T> {
    abstract val code: Int

    /** True for a server answer with a 2xx status code. */
    fun isResponseCodeSuccessful(): Boolean = this is Success && code in 200..299

    data class Success<out T>(
        override val code: Int,
        val value: T,
        val headers: Map<String, List<String>> = emptyMap(),
        val length: Long = -1
    ) : NetworkResponse<T>()

    data class Failure(
        override val code: Int,
        val errorMessage: String
    ) : NetworkResponse<Nothing>()
}
