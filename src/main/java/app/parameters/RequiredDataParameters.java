package app.parameters;

import com.hyprmx.android.sdk.model.ParameterCollectorIf;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.json.JSONObject;

/**
 * ParameterCollectorIf implementation used to return a map of key value pairs
 *
 * @param requiredDataMap Map<String, String> containing key value pairs
 */
public final class RequiredDataParameters implements ParameterCollectorIf {

    public final Map<String, String> requiredDataMap;

    public RequiredDataParameters(Map<String, String> requiredDataMap) {
        this.requiredDataMap = requiredDataMap;
    }

    @Override
    public Object getParameters(Continuation<? super JSONObject> continuation) {
        // Builds a new JSONObject on every call, so later changes to the map appear in later
        // results.
        return new JSONObject(requiredDataMap);
    }
}
