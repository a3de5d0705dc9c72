package com.hyprmx.android.sdk.analytics

/**
 * How an ad was closed; [value] is what the script receives.
 */
enum class AdClosedAction(val value: String) {
    UNKNOWN("unknown"),
    NATIVE_CLOSE_BUTTON("native_close_button"),
    ERROR_DIALOG_OK("error_dialog_ok")
}
