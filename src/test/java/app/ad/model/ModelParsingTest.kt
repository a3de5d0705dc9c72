/*
 * Robolectric tests for the ad model's JSON parsers: offers by type, required-info lists, web
 * traffic offers, viewing config and calendar events. The same file also covers the VAST helper
 * queries and DeviceUtils URL validation. Each parser returns a Result, which value unwraps on
 * success and code reads on failure. The local reporter records only the error type of each client
 * error, so tests can count how many reports were made. Expected failure codes are checked as
 * lists, one entry for each input.
 */
package app.ad.model

import app.bridge.DeviceUtils
import app.bridge.ErrorType
import app.bridge.Result
import app.parameters.vast.VastAd
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Parsers (offer, required info, web traffic, viewing config, calendar), VAST helpers and URL validation. */
@RunWith(RobolectricTestRunner::class)
class ModelParsingTest {
    private val errors = mutableListOf<String>()
    private val reporter = object : ClientErrorControllerIf {
        override fun sendClientError(hyprMXErrorType: ErrorType, errorMessage: String, severity: Int) {
            errors += "$hyprMXErrorType"
        }
    }

    private fun offer(json: String) = Offer.PARSER.parse(json, true, reporter)
    private fun <T> value(result: Result<T>) = (result as Result.Success<T>).value
    /**
     * Gives null for a success, so a list of codes tells successes apart from failures.
     */
    private fun code(result: Result<*>) = (result as? Result.Failure<*>)?.code

    @Test
    fun offerByType() {
        val mraid = value(offer("""{"id":"1","type":"mraid","preloaded_mraid_page_ready_timeout":7,"preload_player_url":"http://p"}""")) as AdDecorator
        assertEquals(7 to "http://p", mraid.pageReadyTimeout to mraid.preloadPlayerUrl)
        val web = value(offer("""{"id":"2","type":"web_traffic","web_traffic_header":{"text":"Visit"},"footer":{"show_header":true}}""")) as WebTrafficAd
        assertEquals("Visit", web.footer.headerText)
        assertTrue((value(offer("""{"id":"3","type":"vast","Ad":{"Linear":{"Duration":9,"skipoffset":5}}}""")) as VastOffer).vastAd.isSkippable())
        // The four well-formed offers must not have reported any error.
        assertTrue(value(offer("""{"id":"4","type":"web"}""")) is AdRecord && errors.isEmpty())
        // A missing id and a VAST offer without an Ad both fail with code 0, and each adds one
        // JSON parsing failure, which makes two reports in all.
        assertEquals(listOf(0, 0), listOf(offer("""{"type":"mraid"}"""), offer("""{"id":"3","type":"vast"}""")).map { code(it) })
        assertEquals(List(2) { "${ErrorType.HYPRErrorTypeJSONParsingFailure}" }, errors)
    }

    @Test
    fun requiredInfoWebTrafficAndViewingConfig() {
        // An empty string and an unknown "Color" type both give code 0, while the unparsable "{"
        // gives 1.
        assertEquals(listOf(0, 1, 0), listOf("", "{", """[{"Type":"Color","Title":"t","Name":"n"}]""").map { code(RequiredInfo.PARSER.parseList(it)) })
        val (date, choice, number) = value(RequiredInfo.PARSER.parseList("""[{"Type":"Date","Title":"Birthday","Name":"dob"},
            {"Type":"SingleSelectSet","Title":"Sex","Name":"s","Values":[{"Label":"F","Value":"f"}]},{"Type":"NaturalNumber","Title":"Age","Name":"age","min":13}]"""))
        assertEquals("Birthday" to "f", (date as RequiredInfoWrapper).id to (choice as SingleSelectInfo).values[0].value)
        // Only min is given, and the message is expected to use 199 as the upper bound.
        assertEquals("Please enter a number between 13 and 199.", (number as NaturalNumberInfo).invalidAnswerMessage)

        // Each bad input has its own code. The fourth input lacks only
        // maximum_page_load_wait_time_in_seconds and gives 5, while "{}" gives 0.
        assertEquals(listOf(0, 1, 2, 5, 0), listOf(null, """{"viewing_id":"","completion_url":"c"}""", """{"viewing_id":"v","completion_url":""}""",
            """{"viewing_id":"v","completion_url":"c","minimum_visit_time_in_seconds":3}""", "{}").map { code(WebTrafficOffer.parser.parse(it)) })
        val traffic = value(WebTrafficOffer.parser.parse("""{"viewing_id":"v","completion_url":"c","minimum_visit_time_in_seconds":3,
            "maximum_page_load_wait_time_in_seconds":9,"urls":[{"url":"http://a","on_page_load_js":["x()"]},{}]}"""))
        // The empty url entry is dropped, which leaves one URL with its page-load script.
        assertEquals(listOf("x()"), traffic.urls.single().onPageLoadJS)

        val config = ViewingConfig.PARSER.parse("""{"viewing_id":"v","urls":["http://a"],"page_load_js":"{\"map\":{\"1\":2}}"}""")
        // With no probability field, the parser is expected to fall back to -1.
        assertEquals(listOf("http://a") to -1f, config.urls to config.probability)
        // A non-numeric map key inside page_load_js is expected to throw rather than fail through
        // a Result.
        assertThrows(NumberFormatException::class.java) { ViewingConfig.PARSER.parse("""{"page_load_js":"{\"map\":{\"x\":2}}"}""") }
    }

    @Test
    fun vastHelpers() {
        fun linear(json: String) = VastAd.parse("""{"Ad":{"Linear":$json}}""")!!
        // An ad is skippable only when skipoffset is below Duration: 5 of 10 yes, no offset no,
        // and 10 of 10 no.
        assertEquals(listOf(true, false, false), listOf(",\"skipoffset\":5", "", ",\"skipoffset\":10").map { linear("{\"Duration\":10$it}").isSkippable() })
        val ad = linear("""{"Trackings":[{"event":"progress","offset":10200,"value":"a"},{"event":"progress","offset":10900,"value":"b"},
            {"event":"progress","value":" "},{"event":"start","value":"s"}],
            "VideoClicks":[{"name":"ClickThrough","value":" "},{"name":"ClickTracking","value":"t"},{"name":"ClickThrough","value":"c"}]}""")
        // Offsets of 10200 and 10900 ms both group under 10 seconds. The progress entry with a
        // blank value is left out, and named events are grouped by event name.
        assertEquals(mapOf(10L to listOf("a", "b")) to mapOf("start" to listOf("s")), ad.getProgressTrackingUrlsByOffset() to ad.getProgressTrackingUrlsByName())
        // The blank ClickThrough is skipped, so the later "c" is used, and ClickTracking URLs are
        // kept apart from it.
        assertEquals("c" to listOf("t"), ad.getClickThroughUrl() to ad.getClickTrackingUrls())
        val verified = VastAd.parse("""{"Ad":{"AdVerifications":[{"vendor":"a","JavaScriptResources":[{"value":"u","apiFramework":"omid","browserOptional":true}]},
            {"vendor":"b","JavaScriptResources":[{"value":"u","apiFramework":"x","browserOptional":true}]},{"vendor":"c","JavaScriptResources":[{"value":"u","apiFramework":"omid"}]}]}}""")!!
        // Only vendor "a" has both the omid framework and browserOptional set: "b" uses another
        // framework and "c" has no browserOptional.
        assertEquals(listOf("a"), verified.getOmidVerifications().map { it.vendor })
    }

    @Test
    fun calendarEventsAndUrls() {
        assertEquals(null, value(CalendarEvent.PARSER.parse("""{"summary":"Sale"}""")).recurrence)
        // The recurrence is itself a JSON string, and 3.9 is expected to be cut to 3 as a Short.
        val rule = value(CalendarEvent.PARSER.parse("""{"recurrence":"{\"frequency\":\"weekly\",\"interval\":2,\"daysInWeek\":[1,3.9]}"}""")).recurrence
        assertEquals(listOf("weekly", 2.toShort(), 3.toShort()), listOf(rule.frequency, rule.interval, rule.daysInWeek[1]))
        // A null recurrence, a recurrence that is not JSON, and unparsable input all fail with
        // code 0, while a missing recurrence succeeds.
        assertEquals(listOf(0, 0, 0), listOf("""{"recurrence":null}""", """{"recurrence":"x"}""", "[").map { code(CalendarEvent.PARSER.parse(it)) })

        val json = JSONObject("""{"ok":"http://a","empty":"","bad":"nope","spaces":"http://a b"}""")
        fun url(key: String, report: Boolean = true) = DeviceUtils.getValidatedUrl(json, key, "d", report, reporter)
        // Missing and empty keys fall back to the default "d" without a report, and "bad" with
        // reporting turned off falls back silently too.
        assertEquals(listOf("http://a", "d", "d", "d"), listOf(url("ok"), url("missing"), url("empty"), url("bad", false)))
        assertTrue(errors.isEmpty())
        // An invalid value and a URL containing a space are each reported when reporting is on,
        // which gives the two errors.
        assertEquals(listOf("d", "d"), listOf(url("bad"), url("spaces")))
        assertEquals(2, errors.size)
    }
}
