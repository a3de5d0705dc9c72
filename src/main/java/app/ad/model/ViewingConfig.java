/*
 * Parses a web viewing's settings from JSON: an id, a token, a list of URLs, a reward token and a
 * probability value, plus nested page-load JavaScript described by PageLoadJs. Most keys are read
 * with opt methods, so missing keys give empty strings, an empty list or zero rather than errors.
 * The main exception is the page-load block's "map". The constructor null-checks its references
 * but keeps only five of its values, and PageLoadJs likewise validates its arguments without
 * keeping them. Any exception inside parse is rethrown unchanged through sneakyThrow.
 */
package app.ad.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ViewingConfig {
    public final String viewingId;
    public final String token;
    public final List<String> urls;
    public final String rewardToken;
    public final float probability;

    public ViewingConfig(String viewingId, String tokenString, List<String> urls, PageLoadJs jsToInject, int visitLength, int maximumPageLoadWaitTime, String rewardToken, float probability) {
        Intrinsics.checkParameterIsNotNull(viewingId, "viewingId");
        Intrinsics.checkParameterIsNotNull(tokenString, "token");
        Intrinsics.checkParameterIsNotNull(urls, "urls");
        Intrinsics.checkParameterIsNotNull(jsToInject, "pageLoadJS");
        Intrinsics.checkParameterIsNotNull(rewardToken, "rewardToken");

        this.viewingId = viewingId;
        this.token = tokenString;
        this.urls = urls;
        this.rewardToken = rewardToken;
        this.probability = probability;
    }

    public static final class PageLoadJs {

        public PageLoadJs(List<String> js, Map<Integer, Integer> map) {
            Intrinsics.checkParameterIsNotNull(js, "js");
            Intrinsics.checkParameterIsNotNull(map, "map");
        }

        public static final class PageLoadJsParser {
            public final PageLoadJs parse(String jsonString) throws JSONException {
                Intrinsics.checkParameterIsNotNull(jsonString, "jsonString");

                // Only an exactly empty string takes this branch. Whitespace or other non-JSON
                // text reaches the JSONObject constructor and throws JSONException.
                if (jsonString.length() == 0) {
                    return new PageLoadJs(new ArrayList(), new HashMap());
                }
                else {
                    JSONObject json = new JSONObject(jsonString);

                    List<String> jsList = new ArrayList<>();
                    // A missing js array leaves the list empty, but the map object is required:
                    // getJSONObject throws JSONException when "map" is absent.
                    JSONArray jsonStringList = json.optJSONArray("js");
                    if (jsonStringList != null) {
                        for (int i = 0; i < jsonStringList.length(); i++) {
                            jsList.add(jsonStringList.getString(i));
                        }
                    }

                    JSONObject mapObject = json.getJSONObject("map");
                    Map<Integer, Integer> map = new HashMap<>();
                    Iterator<String> mapIterator = mapObject.keys();
                    while (mapIterator.hasNext()) {
                        String placeholderKey = mapIterator.next();
                        int index = mapObject.getInt(placeholderKey);
                        // Keys must be decimal integer strings, because Integer.valueOf throws
                        // NumberFormatException otherwise, and getInt throws for non-numeric
                        // values. For example, {"map":{"0":2}} maps 0 to 2.
                        map.put(Integer.valueOf(placeholderKey), index);
                    }
                    return new PageLoadJs(jsList, map);
                }
            }
        }

        public static final PageLoadJsParser parser = new PageLoadJsParser();
    }

    public static final class ViewingConfigParser {
        public final ViewingConfig parse(String jsonString) {
            try {
                // The null check sits inside the try, so its exception also passes through
                // sneakyThrow unchanged.
                Intrinsics.checkParameterIsNotNull(jsonString, "jsonString");
                JSONObject json = new JSONObject(jsonString);

                String viewingId = json.optString("viewing_id");
                String token = json.optString("token");

                List<String> urls = new ArrayList<>();
                JSONArray urlsJson = json.optJSONArray("urls");
                if (urlsJson != null) {
                    int count = urlsJson.length();
                    for (int i = 0; i < count; i++) {
                        urls.add(urlsJson.getString(i));
                    }
                }

                PageLoadJs.PageLoadJsParser loadJsParser = PageLoadJs.parser;
                // The page_load_js value is read as a string and parsed a second time. An absent
                // key gives an empty string and therefore empty page-load data rather than an
                // error.
                String jsString = json.optString("page_load_js");
                Intrinsics.checkExpressionValueIsNotNull(jsString, "json.optString(FIELD_PAGE_LOAD_JS)");
                PageLoadJs pageLoadJS = loadJsParser.parse(jsString);

                int visitLength = json.optInt("visit_length");
                int maximumPageLoadWaitTime = json.optInt("maximum_page_load_wait_time_in_seconds");
                String rewardToken = json.optString("reward_token");
                // Probability defaults to -1 when absent or non-numeric, which keeps it distinct
                // from an explicit 0. The double is narrowed to float.
                float probability = (float)json.optDouble("probability_of_duration_update", -1);

                Intrinsics.checkExpressionValueIsNotNull(viewingId, "viewingId");
                Intrinsics.checkExpressionValueIsNotNull(token, "token");
                Intrinsics.checkExpressionValueIsNotNull(rewardToken, "rewardToken");
                return new ViewingConfig(viewingId, token, urls, pageLoadJS, visitLength, maximumPageLoadWaitTime, rewardToken, probability);
            }
            catch (Throwable thrown) {
                // Rethrowing through sneakyThrow keeps the original exception type, so a caller
                // may receive a JSONException or NumberFormatException unwrapped even though parse
                // declares none.
                throw sneakyThrow(thrown);
            }
        }

        // rethrows any throwable, checked ones included, without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the throwable is thrown as it is. The
            // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
            // compiler sees the method end.
            throw (T) thrown;
        }
    }

    public static final ViewingConfigParser PARSER = new ViewingConfigParser();
}
