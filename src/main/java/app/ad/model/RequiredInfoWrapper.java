/*
 * Wraps another RequiredInfo and forwards getId and getType to it. The parser builds the wrapped
 * item from a JSON object's "Title" and "Name" keys, so the wrapper's id is the title and its type
 * is the name.
 */
package app.ad.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequiredInfoWrapper implements RequiredInfo {

    public static final RequiredInfoWrapperParser PARSER = new RequiredInfoWrapperParser(null);
    public final RequiredInfo requiredInfo;

    public static final class RequiredInfoWrapperParser {

        /**
         * Unlike the other parsers in this package, this one throws JSONException to the caller
         * when either key is missing, instead of returning a Result.
         */
        public final RequiredInfoWrapper parse(JSONObject jsonObject) throws JSONException {
            Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
            // json: Title, Name

            String title = jsonObject.getString("Title");
            String name = jsonObject.getString("Name");
            Intrinsics.checkExpressionValueIsNotNull(title, "title");
            Intrinsics.checkExpressionValueIsNotNull(name, "name");

            NamedRequiredInfo namedRequiredInfo = new NamedRequiredInfo(title, name);

            return new RequiredInfoWrapper(namedRequiredInfo);
        }

        public RequiredInfoWrapperParser(DefaultConstructorMarker marker) {
        }
    }

    public RequiredInfoWrapper(RequiredInfo requiredInfo) {
        Intrinsics.checkParameterIsNotNull(requiredInfo, "requiredInfo");
        this.requiredInfo = requiredInfo;
    }

    @Override
    public String getId() {
        return this.requiredInfo.getId();
    }

    @Override
    public String getType() {
        return this.requiredInfo.getType();
    }
}
