/*
 * Sends every request through execute. execute opens an HttpURLConnection on the IO dispatcher,
 * sets the timeouts and the language header, writes any JSON body and reads the status code. The
 * text methods pass readText and ask for error bodies; request passes the caller's reader and gets
 * a Failure for non-2xx codes. The body stream is wrapped to count bytes, so a length exists even
 * without Content-Length, and the connection is disconnected in every case.
 */
package com.hyprmx.android.sdk.network

import android.content.Context
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.FilterInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.TreeMap

/**
 * [NetworkController] on [HttpURLConnection]; requests run on the IO dispatcher.
 *
 * The text forms answer [NetworkResponse.Success] for any status code, with the error body for
 * codes of 400 and above. The streaming form hands only a 2xx body to its reader and answers
 * [NetworkResponse.Failure] with the code otherwise. The length is the Content-Length header, or
 * the bytes read when the server sends none.
 */
class HttpNetworkController(private val context: Context) : NetworkController {

    override suspend fun getRequest(url: String, connectionConfiguration: ConnectionConfiguration): NetworkResponse<String> =
        execute(url, "GET", null, connectionConfiguration, true, ::readText)

    override suspend fun postRequest(url: String, body: String, connectionConfiguration: ConnectionConfiguration): NetworkResponse<String> =
        execute(url, "POST", body, connectionConfiguration, true, ::readText)

    override suspend fun putRequest(url: String, body: String, connectionConfiguration: ConnectionConfiguration): NetworkResponse<String> =
        execute(url, "PUT", body, connectionConfiguration, true, ::readText)

    override suspend fun <T> request(
        url: String,
        connectionConfiguration: ConnectionConfiguration,
        readBody: suspend (InputStream) -> T
    ): NetworkResponse<T> = execute(url, "GET", null, connectionConfiguration, false, readBody)

    private fun readText(stream: InputStream): String = stream.bufferedReader().use { it.readText() }

    private suspend fun <T> execute(
        url: String,
        method: String,
        body: String?,
        configuration: ConnectionConfiguration,
        readErrorBody: Boolean,
        readBody: suspend (InputStream) -> T
    ): NetworkResponse<T> = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        // Stays -1 until the server answers, so a failure before that reports -1.
        var code = -1
        try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = configuration.timeout
                readTimeout = configuration.timeout
                // The device's first locale, for example en-US.
                setRequestProperty("Accept-Language", context.resources.configuration.locales[0].toLanguageTag())
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    // Writing the body sends it with the request; use closes the output stream.
                    outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
            }
            code = connection.responseCode
            if (code !in 200..299 && !readErrorBody) {
                // Returned before any headers or body are read.
                return@withContext NetworkResponse.Failure(code, "$method $url answered $code")
            }
            // Header names are case-insensitive in HTTP, so lookups here are too.
            val headers = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER)
            // The status line comes under a null name and is dropped.
            connection.headerFields.forEach { (name, values) -> if (name != null) headers[name] = values }
            val stream = CountingInputStream(
                if (code >= 400) connection.errorStream ?: "".byteInputStream() else connection.inputStream
            )
            val value = readBody(stream)
            // contentLengthLong is -1 when the length is unknown, for example a chunked answer;
            // then the bytes counted through the stream become the length.
            val length = connection.contentLengthLong.takeIf { it >= 0 } ?: stream.count
            NetworkResponse.Success(code, value, headers, length)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            HyprMXLog.e("$method request to $url failed: ${e.message}")
            NetworkResponse.Failure(code, e.message ?: e.toString())
        } finally {
            // Runs on success, failure and cancellation alike.
            connection?.disconnect()
        }
    }

    /** Counts the bytes read through it. */
    private class CountingInputStream(input: InputStream) : FilterInputStream(input) {
        /**
         * Read only after readBody returns, so it covers just the bytes the reader consumed.
         */
        var count = 0L

        /**
         * At end of stream the single-byte read returns -1, which is not counted.
         */
        override fun read(): Int = super.read().also { if (it >= 0) count++ }

        override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { if (it > 0) count += it }

        /**
         * Skipped bytes are counted as well.
         */
        override fun skip(n: Long): Long = super.skip(n).also { count += it }
    }
}
