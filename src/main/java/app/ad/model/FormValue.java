/*
 * Parses one selectable option from a JSON string into a non-null label and value, read from the
 * capitalised keys "Label" and "Value".
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class FormValue {
    public final String label;
    public final String value;

    public FormValue(String label, String value) {
        Intrinsics.checkParameterIsNotNull(label, "label");
        Intrinsics.checkParameterIsNotNull(value, "value");

        this.label = label;
        this.value = value;
    }

    public static final class FormValueParser {
        public final FormValue parse(String jsonString) throws JSONException {
            Intrinsics.checkParameterIsNotNull(jsonString, "jsonString");
            JSONObject json = new JSONObject(jsonString);

            // getString throws JSONException when either key is missing, so both are required.
            // SingleSelectInfo's parser lets that exception propagate and abandon the whole
            // question.
            String label = json.getString("Label");
            String value = json.getString("Value");

            Intrinsics.checkExpressionValueIsNotNull(label, "label");
            Intrinsics.checkExpressionValueIsNotNull(value, "value");
            return new FormValue(label, value);
        }
    }

    public static final FormValueParser parser = new FormValueParser();
}
