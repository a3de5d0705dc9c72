/*
 * Describes a required numeric answer. The id and type come from a wrapped RequiredInfo, while the
 * hint, bounds and error message are stored here. The parser builds that base as a
 * NamedRequiredInfo from "Title" and "Name", then reads the optional settings with defaults.
 * RequiredInfo's parser dispatches here for the NaturalNumber type.
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class NaturalNumberInfo implements RequiredInfo {

    public final RequiredInfo base;
    public final String hint;
    public final int minValue;
    public final int maxValue;
    public final String invalidAnswerMessage;
    
    public NaturalNumberInfo(RequiredInfo requiredInfo, String hint, int minValue, int maxValue, String invalidAnswerMessage) {
        Intrinsics.checkParameterIsNotNull(requiredInfo, "requiredInfo");
        Intrinsics.checkParameterIsNotNull(hint, "hint");
        Intrinsics.checkParameterIsNotNull(invalidAnswerMessage, "invalidAnswerMsg");

        this.base = requiredInfo;
        this.hint = hint;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.invalidAnswerMessage = invalidAnswerMessage;
    }

    @Override
    public String getId() {
        return base.getId();
    }

    @Override
    public String getType() {
        return base.getType();
    }

    public static final class NaturalNumberInfoParser {
        public final NaturalNumberInfo parse(JSONObject jsonObject) throws JSONException {
            Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");

            // Title and Name are required, and a missing one throws JSONException, which
            // RequiredInfoParser.parse turns into a Result.Failure.
            String title = jsonObject.getString("Title");
            String name = jsonObject.getString("Name");

            String hint = jsonObject.optString("hint", "-");
            int minValue = jsonObject.optInt("min", 0);
            // The bounds default to 0 and 199, and nothing here checks that min is at most max.
            int maxValue = jsonObject.optInt("max", 199);

            // The default message embeds the bounds actually read. For example, {"min":18} gives
            // "Please enter a number between 18 and 199."
            String invalidAnswerMessage = jsonObject.optString("invalid_answer_message", "Please enter a number between " + minValue + " and " + maxValue + ".");

            Intrinsics.checkExpressionValueIsNotNull(title, "title");
            Intrinsics.checkExpressionValueIsNotNull(name, "name");
            NamedRequiredInfo base = new NamedRequiredInfo(title, name);

            Intrinsics.checkExpressionValueIsNotNull(hint, "hint");
            Intrinsics.checkExpressionValueIsNotNull(invalidAnswerMessage, "invalidAnswerMessage");
            return new NaturalNumberInfo(base, hint, minValue, maxValue, invalidAnswerMessage);
        }
    }

    public static final NaturalNumberInfoParser parser = new NaturalNumberInfoParser();
}
