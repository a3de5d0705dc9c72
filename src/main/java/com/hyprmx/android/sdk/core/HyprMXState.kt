package com.hyprmx.android.sdk.core

/**
 * Initialization state of the library.
 */
enum class HyprMXState {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZATION_FAILED,
    INITIALIZATION_COMPLETE
}
