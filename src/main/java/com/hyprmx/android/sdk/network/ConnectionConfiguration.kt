package com.hyprmx.android.sdk.network

/**
 * Settings of one HTTP request; [timeout] (milliseconds) bounds connecting and reading each.
 */
data class ConnectionConfiguration(val timeout: Int = DEFAULT_TIMEOUT) {
    companion object {
        const val DEFAULT_TIMEOUT = 30_000
    }
}
