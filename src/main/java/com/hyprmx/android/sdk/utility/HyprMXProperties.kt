package com.hyprmx.android.sdk.utility

/**
 * Library settings. The ad server's base URL comes from the system property [BASE_URL_PROPERTY];
 * its default is a server on this machine.
 */
object HyprMXProperties {
    const val BASE_URL_PROPERTY = "sdk.baseUrl"
    const val DEFAULT_BASE_URL = "http://127.0.0.1:8080"

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY)?.trimEnd('/') ?: DEFAULT_BASE_URL
}
