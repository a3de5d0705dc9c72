/*
 * Turns a JSON string into an alert's title, message and list of buttons, each button holding a
 * name and a script string. The outer parser reads the two strings through
 * ClientUtils.getStringOrNull and hands the optional "buttons" array to the nested button parser.
 * Malformed JSON, or an array entry that is not an object, surfaces to the caller as
 * JSONException.
 */
package app.ad.model;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils;

public final class AlertData {

    public final String title;
    public final String message;
    public final List<AlertButton> buttons;

    public AlertData(String title, String message, List<AlertButton> buttons) {
        this.title = title;
        this.message = message;
        this.buttons = buttons;
    }

    public static final class AlertDataParser {
        public final AlertData parse(String jsonString) throws JSONException {
            Intrinsics.checkParameterIsNotNull(jsonString, "jsonString");
            JSONObject json = new JSONObject(jsonString);

            return new AlertData(
                    ClientUtils.getStringOrNull(json, "title"),
                    ClientUtils.getStringOrNull(json, "message"),
                    AlertButton.parser.parseButtons(json.optJSONArray("buttons")));
        }
    }

    public static final AlertDataParser parser = new AlertDataParser();

    public static final class AlertButton {
        public final String name;
        public final String script;

        public AlertButton(String name, String script) {
            this.name = name;
            this.script = script;
        }

        public static final class AlertButtonParser {
            public final List<AlertButton> parseButtons(JSONArray buttonsJson) throws JSONException {
                if (buttonsJson == null) {
                    // Returning null rather than an empty list keeps an absent array distinct from
                    // an empty one, since [] produces an empty list.
                    return null;
                }

                List<AlertButton> buttons = new ArrayList<>();
                int total = buttonsJson.length();
                for (int i = 0; i < total; i++) {
                    // getJSONObject throws JSONException for a non-object element, which aborts
                    // the whole parse with no partial list returned.
                    JSONObject json = buttonsJson.getJSONObject(i);
                    Intrinsics.checkExpressionValueIsNotNull(json, "buttonJson");
                    Intrinsics.checkParameterIsNotNull(json, "jsonObject");

                    buttons.add(
                            new AlertButton(
                                    ClientUtils.getStringOrNull(json, "name"),
                                    ClientUtils.getStringOrNull(json, "script")));
                }
                return buttons;
            }
        }

        public static final AlertButtonParser parser = new AlertButtonParser();
    }
}
