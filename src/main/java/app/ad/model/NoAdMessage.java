/*
 * Holds the title text, color string and text size shown when no ad is available. The parser reads
 * each property from an optional key and substitutes the same constants that createDefault uses. A
 * missing key therefore yields its default while present keys are kept. AdUiConfig calls parse
 * when "no_ad" is present and createDefault otherwise.
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoAdMessage {
    public final String title;
    public final String titleColor;
    public final int titleSize;

    public NoAdMessage(String title, String color, int size) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(color, "titleColor");

        this.title = title;
        this.titleColor = color;
        this.titleSize = size;
    }

    public static final class NoAdMessageParser {
        public final NoAdMessage createDefault() {
            return new NoAdMessage(
                    "This ad is not available based on your response. Tap close or the back key to continue.",
                    "#282828",
                    18);
        }

        public final NoAdMessage parse(JSONObject json) {
            Intrinsics.checkParameterIsNotNull(json, "json");

            try {
                // keeps the JSONException handler below legal for javac
                if (false) {
                    throw (JSONException) null;
                }
                String title = json.optString(
                        "title",
                        "This ad is not available based on your response. Tap close or the back key to continue.");
                String titleColor = json.optString("title_color", "#282828");
                // optInt falls back to 18 when the key is absent or its value cannot be read as a
                // number. For example, {"title_size":"big"} gives 18.
                int titleSize = json.optInt("title_size", 18);

                Intrinsics.checkExpressionValueIsNotNull(title, "title");
                Intrinsics.checkExpressionValueIsNotNull(titleColor, "titleColor");
                
                return new NoAdMessage(title, titleColor, titleSize);
            }
            catch (JSONException exception) {
                return createDefault();
            }
        }
    }

    public static final NoAdMessageParser parser = new NoAdMessageParser();
}
