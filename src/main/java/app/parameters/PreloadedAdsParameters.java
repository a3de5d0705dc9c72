/*
 * Builds a JSON object describing each preloaded MRAID web view held by a MraidPreloadManager,
 * giving its ad id, time to expiration and placement id in one array under a single key. The work
 * is synchronous: the continuation is never used, and the result is returned directly as the
 * coroutine-style Object.
 */
package app.parameters;

import app.mraid.preload.MraidPreloadManager;
import app.mraid.preload.MraidPreloadWebView;

import com.hyprmx.android.sdk.model.ParameterCollectorIf;

import kotlin.coroutines.Continuation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [ParameterCollectorIf] implementation for assembling a list of a currently cached ads
 *
 * @param mraidController [MraidPreloadManager] instance for retrieving a list of ready ads
 */
public final class PreloadedAdsParameters implements ParameterCollectorIf {

    public final MraidPreloadManager mraidController;

    public PreloadedAdsParameters(MraidPreloadManager mraidController) {
        this.mraidController = mraidController;
    }

    @Override
    public Object getParameters(Continuation<? super JSONObject> continuation) {
        try {
            JSONObject parameters = new JSONObject();
            JSONArray preloadedAdsJSONArray = new JSONArray();
            // With no web views the result is an empty object, without even an empty array under
            // the key.
            if (mraidController.mraidWebViews.isEmpty()) {
                return parameters;
            }
            for (MraidPreloadWebView mraidWebView : mraidController.mraidWebViews) {
                JSONObject itemJSONObject = new JSONObject();

                // One entry per web view, in the manager's iteration order; the expiration time
                // comes from the view's preload handler.
                itemJSONObject.put(AD_ID, mraidWebView.getAdId());
                itemJSONObject.put(TIME_TO_EXPIRATION, mraidWebView.getMraidPreloadHandler().getTimeToExpiration());
                itemJSONObject.put(PLACEMENT_ID, mraidWebView.getPlacementId());
                preloadedAdsJSONArray.put(itemJSONObject);
            }
            parameters.put(PRELOADED_ADS_JSON_KEY, preloadedAdsJSONArray);

            return parameters;
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown through an unchecked generic cast rather
            // than wrapped, and callers see the original exception.
            throw rethrowUnchecked(e);
        }
    }

    // rethrows a checked exception that getParameters does not declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String PRELOADED_ADS_JSON_KEY = "preloaded_mraid_ads";
    private static final String AD_ID = "ad_id";
    private static final String TIME_TO_EXPIRATION = "time_to_expiration";
    private static final String PLACEMENT_ID = "placement_id";
}
