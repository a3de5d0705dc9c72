/*
 * Builds the UI configuration from a JSON string, pairing a no-ad message with a user info form
 * through their own parsers. The parser never lets a JSONException reach its caller. A null
 * string, malformed JSON or a non-object value under either key falls back to both defaults, while
 * a key that is simply missing defaults only that half.
 */
package app.ad.model;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdUiConfig {
    public final NoAdMessage noAd;
    public final UserInfoForm userInfoForm;

    public AdUiConfig(NoAdMessage noAd, UserInfoForm userInfoForm) {
        Intrinsics.checkParameterIsNotNull(noAd, "noAd");
        Intrinsics.checkParameterIsNotNull(userInfoForm, "userInfoForm");

        this.noAd = noAd;
        this.userInfoForm = userInfoForm;
    }

    public static final class AdUiConfigParser {
        public final AdUiConfig parse(String jsonString) {
            if (jsonString == null) {
                return new AdUiConfig(NoAdMessage.parser.createDefault(), UserInfoForm.parser.createDefault());
            }
            else {
                try {
                    // Example: {"no_ad":{"title":"x"}} yields a parsed no-ad message with title x
                    // and the default user info form.
                    JSONObject json = new JSONObject(jsonString);

                    UserInfoForm userInfoForm = json.has("user_info_form")
                            ? UserInfoForm.parser.parse(json.getJSONObject("user_info_form"))
                            : UserInfoForm.parser.createDefault();

                    NoAdMessage noAd = json.has("no_ad")
                            ? NoAdMessage.parser.parse(json.getJSONObject("no_ad"))
                            : NoAdMessage.parser.createDefault();

                    return new AdUiConfig(noAd, userInfoForm);
                }
                catch (JSONException exception) {
                    // Any half that parsed before the failure is discarded, and both halves revert
                    // to their defaults.
                    HyprMXLog.e("Exception parsing UI Components");
                    return new AdUiConfig(NoAdMessage.parser.createDefault(), UserInfoForm.parser.createDefault());
                }
            }
        }
    }

    public static final AdUiConfigParser PARSER = new AdUiConfigParser();
}
