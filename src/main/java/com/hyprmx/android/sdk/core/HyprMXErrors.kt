package com.hyprmx.android.sdk.core

/**
 * Errors reported to placement listeners.
 */
enum class HyprMXErrors {
    DISPLAY_ERROR,
    PLACEMENT_DOES_NOT_EXIST
}
