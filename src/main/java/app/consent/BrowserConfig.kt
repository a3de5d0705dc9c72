package app.consent

import com.hyprmx.android.sdk.consent.ConsentStatus

/**
 * The consent status as the script sees it: [load] creates the script's consent object and
 * [setConsent] passes a new status on.
 */
interface BrowserConfig {
    fun load()

    fun setConsent(givenConsent: ConsentStatus)
}
