package app.parameters.vast

import com.hyprmx.android.sdk.utility.HyprMXLog
import org.json.JSONException
import org.json.JSONObject

/**
 * VastAd data object to encapsulate the data points of a VAST ad
 */
class VastAd(
    val impressions: List<VastUrl>,
    val linear: VastLinear,
    val viewableImpressions: List<ClickTracking>,
    val adVerifications: List<Verification>
) {
    /**
     * URL of the linear ad's media file, or `null` when it has none.
     */
    val mediaAssetURL: String?
        get() = linear.mediaFile.url?.takeIf { it.isNotBlank() }

    /**
     * Viewable impression urls mapped by their type.
     */
    fun getViewableTrackersByEvent(): Map<String, List<String>> {
        val trackingMap = hashMapOf<String, List<String>>()
        viewableImpressions.forEach {
            // Appends rather than replaces, so several viewable impressions of the same type keep
            // every url in arrival order.
            trackingMap[it.type] = (trackingMap[it.type] ?: listOf()) + it.url
        }
        return trackingMap
    }

    /**
     * Verifications with at least one non-empty, browser optional `omid` javascript resource.
     */
    fun getOmidVerifications(): List<Verification> {
        return adVerifications.filter { verification ->
            verification.javascriptResources.any { it.url.isNotEmpty() && it.apiFramework.contentEquals("omid") && it.browserOptional }
        }
    }

    /**
     * `verificationNotExecuted` tracking urls of the omid verifications.
     */
    fun getVerificationNotExecutedUrls(): List<String> {
        val urls = mutableListOf<String>()
        getOmidVerifications().forEach { verification ->
            verification.trackings.filter { it.event.contains("verificationNotExecuted") }.map { urls.add(it.url) }
        }
        return urls
    }

    /**
     * Impression urls
     */
    fun getImpressionUrls(): List<String> = impressions.map { it.url }

    /**
     * Whether or not the [VastAd] is skippable.
     */
    fun isSkippable(): Boolean = linear.skipOffset != 0L && linear.skipOffset < linear.duration

    /**
     * Returns the first non-blank url of a `ClickThrough` element, or `null` if there is none.
     */
    fun getClickThroughUrl(): String? = linear.videoClicks.firstOrNull { it.type == "ClickThrough" && it.url.isNotBlank() }?.url

    /**
     * Return a list of the click tracking urls
     */
    fun getClickTrackingUrls(): List<String> {
        return linear.videoClicks.filter {
            it.type == "ClickTracking" && it.url.isNotBlank()
        }.map {
            it.url
        }
    }

    /**
     * The skip offset of the `Ad` in seconds
     */
    fun getSkipOffsetSeconds() = linear.skipOffset / 1000

    /**
     * Gets all the tracking urls mapped by their offset duration converted into seconds.
     */
    fun getProgressTrackingUrlsByOffset(): Map<Long, List<String>> {
        // Offsets are truncated to whole seconds, so 10200 and 10900 both group under key 10 and
        // share one list.
        return linear.trackings.filter { it.event == "progress" && it.url.isNotBlank() }
                .groupBy({ it.offset / 1000 }, { it.url })
    }

    /**
     * Wraps all non-progress tracking events
     * into a map keyed by `event` with a list of associated urls.
     */
    fun getProgressTrackingUrlsByName(): Map<String, List<String>> {
        // Every event except `progress` is kept, keyed by its exact event name. Blank urls are
        // dropped.
        return linear.trackings.filter { it.event != "progress" && it.url.isNotBlank() }
                .groupBy({ it.event }, { it.url })
    }

    companion object {
        /**
         * Static parser function to parse a [VastAd] from JSON.
         */
        @Throws(JSONException::class)
        fun parse(jsonObject: JSONObject?): VastAd {
            if (jsonObject != null) {
                // Throws JSONException when `Ad` is missing, and the string overload turns that
                // into null.
                val ad = jsonObject.getJSONObject("Ad")
                return VastAd(
                    VastUrl.parser.parseList(ad.optJSONArray("Impressions")),
                    VastLinear.parser.parse(ad.opt("Linear") as JSONObject?),
                    ClickTracking.parser.parseList(ad.optJSONArray("ViewableImpression")),
                    Verification.parser.parseList(ad.optJSONArray("AdVerifications"))
                )
            }
            // A null object yields an empty ad rather than null, so callers get empty lists and a
            // default linear.
            return VastAd(listOf(), VastLinear(), listOf(), listOf())
        }

        fun parse(string: String): VastAd? {
            return try {
                parse(JSONObject(string))
            } catch (ex: Exception) {
                HyprMXLog.e("Exception parsing JSON vast ad $ex")
                null
            }
        }
    }
}
