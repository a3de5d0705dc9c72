/*
 * Holds an ad's configuration read from JSON: a required flag saying whether it is for video, and
 * an optional custom data string. Parser.parse turns the text into a JSONObject and builds a new
 * AdConfig from both keys.
 */
package app.ad.measurement;

import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdConfig {

    /**
     * Shared parser instance; the constructor ignores its marker argument, so null is passed.
     */
    public static final Parser Companion = new Parser(null);
    public final String customData;
    public final boolean forVideo;

    public static final class Parser {

        public Parser(DefaultConstructorMarker marker) {
        }

        public final AdConfig parse(String jsonString) throws JSONException {
            Intrinsics.checkParameterIsNotNull(jsonString, "jsonString");
            JSONObject jsonObject = new JSONObject(jsonString);
            // forVideo is required: getBoolean throws JSONException when the key is absent or
            // cannot be read as a boolean, while customData goes through getStringOrNull.
            return new AdConfig(jsonObject.getBoolean("forVideo"),  ClientUtils.getStringOrNull(jsonObject, "customData"));
        }
    }

    public AdConfig(boolean forVideo, String customData) {
        this.forVideo = forVideo;
        this.customData = customData;
    }

}
