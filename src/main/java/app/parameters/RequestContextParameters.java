package app.parameters;

import com.hyprmx.android.sdk.model.ParameterCollectorIf;

import kotlin.coroutines.Continuation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [ParameterCollectorIf] implementation used to return a request context.
 *
 * @param requestContext [String] instance that will be used as context parameter
 */
public final class RequestContextParameters implements ParameterCollectorIf {

    public final String requestContext;

    public RequestContextParameters(String requestContext) {
        this.requestContext = requestContext;
    }

    @Override
    public Object getParameters(Continuation<? super JSONObject> continuation) {
        try {
            JSONObject parameters = new JSONObject();
            // A null requestContext makes JSONObject.put remove the key, so the result is an empty
            // object.
            parameters.put(REQUEST_CONTEXT_JSON_KEY, requestContext);
            return parameters;
        } catch (JSONException e) {
            // Rethrows the JSONException as is, outside the method's declared signature.
            throw rethrowUnchecked(e);
        }
    }

    // rethrows a checked exception that getParameters does not declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String REQUEST_CONTEXT_JSON_KEY = "context";
}
