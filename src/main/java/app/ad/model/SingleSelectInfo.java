/*
 * Describes a required single-choice question. The id and type come from a wrapped RequiredInfo,
 * and the options are a list of FormValue. The parser builds the base from "Title" and "Name" and
 * converts each "Values" entry by turning it back into a string for FormValue's parser.
 * RequiredInfo's parser dispatches here for SingleSelectSet.
 */
package app.ad.model;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SingleSelectInfo implements RequiredInfo {

    public final RequiredInfo base;
    public final List<FormValue> values;

    public SingleSelectInfo(RequiredInfo requiredInfo, List<FormValue> values) {
        Intrinsics.checkParameterIsNotNull(requiredInfo, "requiredInfo");
        Intrinsics.checkParameterIsNotNull(values, "values");

        this.base = requiredInfo;
        this.values = values;
    }

    @Override
    public String getId() {
        return base.getId();
    }

    @Override
    public String getType() {
        return base.getType();
    }

    public static final class SingleSelectInfoParser {
        public final SingleSelectInfo parse(JSONObject jsonObject) throws JSONException {
            Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");

            String title = jsonObject.getString("Title");
            String name = jsonObject.getString("Name");
            List<FormValue> parsedValues = new ArrayList<>();
            JSONArray values;
            // A missing Values array yields an empty options list. A single bad entry throws
            // JSONException and abandons the whole parse.
            values = jsonObject.optJSONArray("Values");
            if (values != null) {
                for (int i = 0; i < values.length(); i++) {
                    // Turning the element back into a string lets FormValue's string-based parser
                    // be reused. An element that is not an object fails there with JSONException.
                    FormValue formValue = FormValue.parser.parse(values.get(i).toString());
                    parsedValues.add(formValue);
                }
            }

            Intrinsics.checkExpressionValueIsNotNull(title, "title");
            Intrinsics.checkExpressionValueIsNotNull(name, "name");
            NamedRequiredInfo base = new NamedRequiredInfo(title, name);
            return new SingleSelectInfo(base, parsedValues);
        }
    }

    public static final SingleSelectInfoParser parser = new SingleSelectInfoParser();
}
