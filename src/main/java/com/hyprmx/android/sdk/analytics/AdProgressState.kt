package com.hyprmx.android.sdk.analytics

/**
 * Progress of a shown ad; [value] is what the script receives.
 */
enum class AdProgressState(val value: String) {
    COMPLETED("completed")
}
