package app.mraid.storage

/**
 * Shares the app's default shared preferences with the script; [clear] stops watching them.
 */
interface PreferenceController {
    fun clear()
}
