/*
 * Holds the title text, title size and footer of a user info form. The parser reads optional keys
 * with defaults and delegates the "footer" object to Footer's parser. It catches any exception
 * from that work and returns the whole default form instead.
 */
package app.ad.model;

import app.footer.Footer;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class UserInfoForm {
    public final String title;
    public final int titleSize;
    public final Footer footer;

    /**
     * The color argument is null-checked but not kept in any field, so it has no effect on the
     * built form.
     */
    public UserInfoForm(String title, String color, int size, Footer footer) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(color, "title_color");
        Intrinsics.checkParameterIsNotNull(footer, "footer");

        this.title = title;
        this.titleSize = size;
        this.footer = footer;

    }

    public static final class UserInfoFormParser {
        public final UserInfoForm createDefault() {
            // The default form has an empty title, color "FFFFFF", size 16 and Footer's own
            // default.
            return new UserInfoForm("", "FFFFFF", 16, Footer.PARSER.createDefault());
        }

        public final UserInfoForm parse(JSONObject json) {
            Intrinsics.checkParameterIsNotNull(json, "json");

            try {
                String title = json.optString("title", "");
                String titleColor = json.optString("title_color", "FFFFFF");
                int titleSize = json.optInt("title_size", 16);
                // optJSONObject passes null when "footer" is absent or not an object. An exception
                // thrown from Footer's parser lands in the catch below and replaces every field
                // with its default.
                Footer disclosureData = Footer.PARSER.parse(json.optJSONObject("footer"));

                Intrinsics.checkExpressionValueIsNotNull(title, "title");
                Intrinsics.checkExpressionValueIsNotNull(titleColor, "titleColor");

                return new UserInfoForm(title, titleColor, titleSize, disclosureData);
            }
            catch (Exception e) {
                return createDefault();
            }
        }
    }

    public static final UserInfoFormParser parser = new UserInfoFormParser();
}
