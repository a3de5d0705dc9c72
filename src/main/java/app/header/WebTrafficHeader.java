package app.header;

import org.json.JSONObject;

/**
 * Header bar shown above the pages of a web traffic offer: its text and colours.
 */
public final class WebTrafficHeader {

    public static final WebTrafficHeaderParser PARSER = new WebTrafficHeaderParser();

    public final String text;
    public final String textColor;
    public final String backgroundColor;

    public WebTrafficHeader(String text, String textColor, String backgroundColor) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public static final class WebTrafficHeaderParser {
        /**
         * The header used when the JSON has none.
         */
        public final WebTrafficHeader createDefault() {
            return new WebTrafficHeader("", "#FFFFFF", "#282828");
        }

        /**
         * Missing fields take the default's values; a null object gives the default header.
         */
        public final WebTrafficHeader parse(JSONObject json) {
            WebTrafficHeader defaults = createDefault();
            if (json == null) {
                return defaults;
            }
            return new WebTrafficHeader(
                    json.optString("text", defaults.text),
                    json.optString("text_color", defaults.textColor),
                    json.optString("background_color", defaults.backgroundColor));
        }
    }
}
