package app.ad.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bridge.ErrorType;
import app.bridge.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offer, required info, web traffic offer and viewing config parsing. */
@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {
    private final List<ErrorType> errors = new ArrayList<>();

    private Offer offer(String json) {
        return ((Result.Success<Offer>) Offer.PARSER.parse(json, true, (type, message, severity) -> errors.add(type))).value;
    }

    private static int code(Result<?> result) {
        return ((Result.Failure<?>) result).code;
    }

    @Test
    public void offerParsedByType() {
        AdDecorator mraid = (AdDecorator) offer("{\"id\":\"1\",\"type\":\"mraid\",\"offer_initiation_timeout_in_seconds\":5,"
                + "\"preloaded_mraid_page_ready_timeout\":7,\"preload_player_url\":\"http://127.0.0.1/p\"}");
        assertEquals(7, mraid.index);
        assertEquals("http://127.0.0.1/p", mraid.trackingId);
        assertEquals(5, ((AdDecorator) offer("{\"id\":\"1\",\"type\":\"mraid\",\"offer_initiation_timeout_in_seconds\":5}")).index);

        WebTrafficAd web = (WebTrafficAd) offer("{\"id\":\"2\",\"type\":\"web_traffic\",\"skip_proscenium\":true,"
                + "\"web_traffic_header\":{\"text\":\"Visit\"},\"footer\":{\"text\":\"f\",\"show_header\":true}}");
        assertEquals("2", web.getId());
        assertTrue(web.allowBack);
        assertEquals("Visit", web.webTrafficHeader.text);
        assertEquals("Visit", web.footer.headerText);
        assertTrue(offer("{\"id\":\"3\",\"type\":\"vast\"}") instanceof AdRecord);
        assertTrue(errors.isEmpty());

        Result<Offer> missingId = Offer.PARSER.parse("{\"type\":\"mraid\"}", true, (type, message, severity) -> errors.add(type));
        assertEquals(0, code(missingId));
        assertEquals(Arrays.asList(ErrorType.HYPRErrorTypeJSONParsingFailure), errors);
    }

    @Test
    public void requiredInfoList() {
        RequiredInfo.RequiredInfoParser parser = RequiredInfo.PARSER;
        assertEquals(0, code(parser.parseList("")));
        assertEquals(1, code(parser.parseList("{")));
        assertEquals(0, code(parser.parseList("[{\"Type\":\"Color\",\"Title\":\"t\",\"Name\":\"n\"}]")));

        List<RequiredInfo> list = ((Result.Success<List<RequiredInfo>>) parser.parseList("["
                + "{\"Type\":\"Date\",\"Title\":\"Birthday\",\"Name\":\"dob\"},"
                + "{\"Type\":\"SingleSelectSet\",\"Title\":\"Sex\",\"Name\":\"s\",\"Values\":[{\"Label\":\"F\",\"Value\":\"f\"}]},"
                + "{\"Type\":\"NaturalNumber\",\"Title\":\"Age\",\"Name\":\"age\",\"min\":13}]")).value;
        assertEquals("Birthday", ((RequiredInfoWrapper) list.get(0)).getId());
        assertEquals("f", ((SingleSelectInfo) list.get(1)).values.get(0).value);
        NaturalNumberInfo age = (NaturalNumberInfo) list.get(2);
        assertEquals(13, age.minValue);
        assertEquals("Please enter a number between 13 and 199.", age.invalidAnswerMessage);
    }

    @Test
    public void webTrafficOfferChecks() {
        WebTrafficOffer.WebTrafficOffersParser parser = WebTrafficOffer.parser;
        assertEquals(0, code(parser.parse(null)));
        assertEquals(1, code(parser.parse("{\"viewing_id\":\"\",\"completion_url\":\"c\"}")));
        assertEquals(2, code(parser.parse("{\"viewing_id\":\"v\",\"completion_url\":\"\"}")));
        assertEquals(5, code(parser.parse("{\"viewing_id\":\"v\",\"completion_url\":\"c\",\"minimum_visit_time_in_seconds\":3}")));
        assertEquals(0, code(parser.parse("{\"completion_url\":\"c\"}")));
        WebTrafficOffer offer = ((Result.Success<WebTrafficOffer>) parser.parse("{\"viewing_id\":\"v\",\"completion_url\":\"c\","
                + "\"minimum_visit_time_in_seconds\":3,\"maximum_page_load_wait_time_in_seconds\":9,"
                + "\"urls\":[{\"url\":\"http://a\",\"on_page_load_js\":[\"x()\"]},{}]}")).value;
        assertEquals(9, offer.maximumPageLoadWaitTime);
        assertEquals(1, offer.urls.size());
        assertEquals(Arrays.asList("x()"), offer.urls.get(0).onPageLoadJS);
    }

    @Test
    public void viewingConfig() {
        ViewingConfig config = ViewingConfig.PARSER.parse("{\"viewing_id\":\"v\",\"token\":\"t\",\"urls\":[\"http://a\"],"
                + "\"page_load_js\":\"{\\\"js\\\":[\\\"y()\\\"],\\\"map\\\":{\\\"1\\\":2}}\",\"reward_token\":\"r\"}");
        assertEquals("v", config.viewingId);
        assertEquals(Arrays.asList("http://a"), config.urls);
        assertEquals(-1f, config.probability, 0f);
        try {
            ViewingConfig.PARSER.parse("{\"page_load_js\":\"{\\\"map\\\":{\\\"x\\\":2}}\"}");
            assertFalse("a non-integer map key is thrown", true);
        } catch (NumberFormatException expected) {
        }
    }
}
