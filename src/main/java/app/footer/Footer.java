package app.footer;

import org.json.JSONObject;

/**
 * Footer shown under a web traffic offer or a user info form: a text (HTML, whose links open
 * through UrlLinkMovementMethod) and its colours. When showHeader is set, the footer also shows a
 * header line, whose text the offer parser copies from the web traffic header.
 */
public final class Footer {

    public static final FooterParser PARSER = new FooterParser();

    public final String text;
    public final String textColor;
    public final String backgroundColor;
    public final boolean showHeader;
    public String headerText;

    public Footer(String text, String textColor, String backgroundColor, boolean showHeader) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.showHeader = showHeader;
    }

    public static final class FooterParser {
        /**
         * The footer used when the JSON has none.
         */
        public final Footer createDefault() {
            return new Footer("", "#FFFFFF", "#282828", false);
        }

        /**
         * Missing fields take the default's values; a null object gives the default footer.
         */
        public final Footer parse(JSONObject json) {
            Footer defaults = createDefault();
            if (json == null) {
                return defaults;
            }
            return new Footer(
                    json.optString("text", defaults.text),
                    json.optString("text_color", defaults.textColor),
                    json.optString("background_color", defaults.backgroundColor),
                    json.optBoolean("show_header", false));
        }
    }
}
