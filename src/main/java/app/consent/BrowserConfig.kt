package app.consent

import com.hyprmx.android.sdk.consent.ConsentStatus

/**
 * The consent status as the script sees it: [load] creates the script's consent object and
 * [setConsent] keeps a new status and passes it on.
 */
interface BrowserConfig {
    /** The current status, the one the script reads. */
    val consentStatus: ConsentStatus

    fun load()

    fun setConsent(givenConsent: ConsentStatus)
}
