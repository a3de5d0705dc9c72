package com.hyprmx.android.sdk.network

import java.io.InputStream

/**
 * Makes HTTP requests. The string forms return the body as text; [request] hands the body stream
 * to [readBody] and returns what it returns.
 */
interface NetworkController {
    suspend fun getRequest(
        url: String,
        connectionConfiguration: ConnectionConfiguration = ConnectionConfiguration()
    ): NetworkResponse<String>

    suspend fun postRequest(
        url: String,
        body: String,
        connectionConfiguration: ConnectionConfiguration = ConnectionConfiguration()
    ): NetworkResponse<String>

    suspend fun putRequest(
        url: String,
        body: String,
        connectionConfiguration: ConnectionConfiguration = ConnectionConfiguration()
    ): NetworkResponse<String>

    suspend fun <T> request(
        url: String,
        connectionConfiguration: ConnectionConfiguration = ConnectionConfiguration(),
        readBody: suspend (InputStream) -> T
    ): NetworkResponse<T>
}
