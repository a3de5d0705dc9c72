package app.parameters.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ad.model.CalendarEvent;
import app.bridge.DeviceUtils;
import app.bridge.Result;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VAST ad helpers, calendar events and URL validation. */
@RunWith(RobolectricTestRunner.class)
public class VastAdTest {
    private static VastAd linear(String linear) {
        return VastAd.Companion.parse("{\"Ad\":{\"Linear\":{" + linear + "}}}");
    }

    @Test
    public void vastHelpers() {
        assertTrue(linear("\"Duration\":10000,\"skipoffset\":5000").isSkippable());
        assertFalse(linear("\"Duration\":10000").isSkippable());
        assertFalse(linear("\"Duration\":10000,\"skipoffset\":10000").isSkippable());

        VastAd ad = linear("\"Trackings\":[{\"event\":\"progress\",\"offset\":10200,\"value\":\"a\"},"
                + "{\"event\":\"progress\",\"offset\":10900,\"value\":\"b\"},{\"event\":\"progress\",\"offset\":3000,\"value\":\" \"},"
                + "{\"event\":\"start\",\"value\":\"s\"}],"
                + "\"VideoClicks\":[{\"name\":\"ClickThrough\",\"value\":\" \"},{\"name\":\"ClickTracking\",\"value\":\"t\"},"
                + "{\"name\":\"ClickThrough\",\"value\":\"c\"}]");
        assertEquals(Collections.singletonMap(10L, Arrays.asList("a", "b")), ad.getProgressTrackingUrlsByOffset());
        assertEquals(Collections.singletonMap("start", Arrays.asList("s")), ad.getProgressTrackingUrlsByName());
        assertEquals("c", ad.getClickThroughUrl());
        assertEquals(Arrays.asList("t"), ad.getClickTrackingUrls());
        assertNull(linear("").getClickThroughUrl());

        VastAd verified = VastAd.Companion.parse("{\"Ad\":{\"AdVerifications\":["
                + "{\"vendor\":\"omid\",\"JavaScriptResources\":[{\"value\":\"u\",\"apiFramework\":\"omid\",\"browserOptional\":true}],"
                + "\"Trackings\":[{\"event\":\"verificationNotExecuted\",\"value\":\"n\"}]},"
                + "{\"vendor\":\"other\",\"JavaScriptResources\":[{\"value\":\"u\",\"apiFramework\":\"vpaid\",\"browserOptional\":true}]},"
                + "{\"vendor\":\"required\",\"JavaScriptResources\":[{\"value\":\"u\",\"apiFramework\":\"omid\"}]}]}}");
        assertEquals(1, verified.getOmidVerifications().size());
        assertEquals("omid", verified.getOmidVerifications().get(0).getVendor());
        assertEquals(Arrays.asList("n"), verified.getVerificationNotExecutedUrls());
    }

    @Test
    public void calendarEvents() {
        CalendarEvent plain = ((Result.Success<CalendarEvent>) CalendarEvent.PARSER.parse(
                "{\"summary\":\"Sale\",\"start\":\"2026-12-24T10:00\"}")).value;
        assertEquals("Sale", plain.summary);
        assertNull(plain.recurrence);
        CalendarEvent weekly = ((Result.Success<CalendarEvent>) CalendarEvent.PARSER.parse(
                "{\"summary\":\"Sale\",\"recurrence\":\"{\\\"frequency\\\":\\\"weekly\\\",\\\"interval\\\":2,\\\"daysInWeek\\\":[1,3.9]}\"}")).value;
        assertEquals("weekly", weekly.recurrence.frequency);
        assertEquals(2, weekly.recurrence.interval);
        assertTrue(Arrays.equals(new short[] {1, 3}, weekly.recurrence.daysInWeek));
        assertTrue(CalendarEvent.PARSER.parse("{\"recurrence\":null}") instanceof Result.Failure);
        assertTrue(CalendarEvent.PARSER.parse("{\"recurrence\":\"x\"}") instanceof Result.Failure);
        assertTrue(CalendarEvent.PARSER.parse("[") instanceof Result.Failure);
    }

    @Test
    public void urlValidation() throws Exception {
        List<String> errors = new ArrayList<>();
        ClientErrorControllerIf reporter = (type, message, severity) -> errors.add(message);
        JSONObject json = new JSONObject("{\"ok\":\"http://127.0.0.1/a\",\"empty\":\"\",\"bad\":\"nope\",\"spaces\":\"http://127.0.0.1/a b\"}");
        assertEquals("http://127.0.0.1/a", DeviceUtils.INSTANCE.getValidatedUrl(json, "ok", "d", true, reporter));
        assertEquals("d", DeviceUtils.INSTANCE.getValidatedUrl(json, "missing", "d", true, reporter));
        assertEquals("d", DeviceUtils.INSTANCE.getValidatedUrl(json, "empty", "d", true, reporter));
        assertTrue(errors.isEmpty());
        assertEquals("d", DeviceUtils.INSTANCE.getValidatedUrl(json, "bad", "d", false, reporter));
        assertTrue(errors.isEmpty());
        assertEquals("d", DeviceUtils.INSTANCE.getValidatedUrl(json, "bad", "d", true, reporter));
        assertEquals("d", DeviceUtils.INSTANCE.getValidatedUrl(json, "spaces", "d", true, reporter));
        assertEquals(Arrays.asList("URL for bad is invalid", "URL for spaces contains invalid characters"), errors);
    }
}
