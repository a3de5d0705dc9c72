/*
 * Parses a web traffic offer from JSON into a Result. It validates the viewing id, completion URL
 * and two timing values before collecting per-URL WebTraffic items. The checks run in a fixed
 * order, and the first failure returns immediately with its own code, so only one problem is
 * reported per parse. URL entries that WebTraffic's parser rejects are dropped rather than failing
 * the offer.
 */
package app.ad.model;

import app.bridge.Result;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web traffic offer: a viewing of a collection of web pages.
 */
public final class WebTrafficOffer {

    public final String completionUrl;
    public final String viewingId;
    public final int minimumVisitTime;
    public final int maximumPageLoadWaitTime;
    public final List<WebTraffic> urls;

    public WebTrafficOffer(
            String completionUrl,
            String viewingId,
            int minimumVisitTime,
            int maximumPageLoadWaitTime,
            List<WebTraffic> urls) {

        Intrinsics.checkParameterIsNotNull(completionUrl, "completionUrl");
        Intrinsics.checkParameterIsNotNull(viewingId, "viewingId");
        Intrinsics.checkParameterIsNotNull(urls, "urls");

        this.completionUrl = completionUrl;
        this.viewingId = viewingId;
        this.minimumVisitTime = minimumVisitTime;
        this.maximumPageLoadWaitTime = maximumPageLoadWaitTime;
        this.urls = urls;
    }

    /**
     * Parser for {@link WebTrafficOffer}s.
     */
    public static final class WebTrafficOffersParser {
        public final Result<WebTrafficOffer> parse(String json) {
            // Null input is a failure with code 0 and no cause, the same code used for JSON
            // exceptions below.
            if (json == null) {
                return new Result.Failure<WebTrafficOffer>("Webtraffic offer has no json to parse", 0, null);
            }

            try {
                JSONObject offerObject = new JSONObject(json);
                // getString throws when viewing_id is missing, which lands in the JSONException
                // handler with code 0. A present but empty id gets code 1 instead.
                String viewingId = offerObject.getString("viewing_id");
                Intrinsics.checkExpressionValueIsNotNull(viewingId, "viewingId");
                if (viewingId.length() == 0) {
                    return new Result.Failure<WebTrafficOffer>("Webtraffic Viewing ID invalid", 1, null);
                }

                String completionUrl = offerObject.getString("completion_url");
                Intrinsics.checkExpressionValueIsNotNull(completionUrl, "completionUrl");
                if (completionUrl.length() == 0) {
                    return new Result.Failure<WebTrafficOffer>("Webtraffic completion url is empty", 2, null);
                }

                // optInt gives 0 for a missing or non-numeric value, which this check rejects. The
                // key is therefore effectively required and must be at least 1: 30 passes, while 0
                // or -5 fail.
                int minimumVisitTime = offerObject.optInt("minimum_visit_time_in_seconds");
                if (minimumVisitTime <= 0) {
                    return new Result.Failure<WebTrafficOffer>("Webtraffic minimum visit wait time is invalid", 5, null);
                }

                int maximumPageLoadWaitTime = offerObject.optInt("maximum_page_load_wait_time_in_seconds");
                if (maximumPageLoadWaitTime <= 0) {
                    // Code 5 is shared with the minimum visit time check, so only the message
                    // tells the two failures apart.
                    return new Result.Failure<WebTrafficOffer>("Webtraffic maximum page load wait time is invalid", 5, null);
                }

                List<WebTraffic> urls = new ArrayList<>();
                JSONArray urlsArray = offerObject.optJSONArray("urls");
                // A missing urls array yields an offer with an empty list, so the parser does not
                // require any pages.
                if (urlsArray != null) {
                    int count = urlsArray.length();
                    for (int i = 0; i < count; i++) {
                        // Each element is handed to WebTraffic's parser as a string. An element
                        // that parser reports as a failure is skipped, so the result may hold
                        // fewer items than the array.
                        Result<WebTraffic> parsedItem = WebTraffic.parser.parse(urlsArray.getString(i));
                        if (parsedItem instanceof Result.Success) {
                            urls.add(((Result.Success<WebTraffic>) parsedItem).value);
                        }
                    }
                }
                return new Result.Success<>(
                        new WebTrafficOffer(
                                completionUrl,
                                viewingId,
                                minimumVisitTime,
                                maximumPageLoadWaitTime,
                                urls));
            }
            catch (JSONException e) {
                return new Result.Failure<WebTrafficOffer>("JSON Exception parsing webtraffic offer", 0, e);
            }
        }
    }

    public static final WebTrafficOffersParser parser = new WebTrafficOffersParser();
}
