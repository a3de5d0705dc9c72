/*
 * Holds a script resource entry (URL, API framework name and a browser-optional flag) and parses
 * lists of them from JSON. Verification's parser calls it for each verification's resource array.
 */
package app.parameters.vast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JavaScriptResource {

	public static final JavaScriptResourceParser parser = new JavaScriptResourceParser();

	public final String url;
	public final String apiFramework;
	public final boolean browserOptional;

	/**
	 * Default instance: empty strings and a false flag.
	 */
	public JavaScriptResource() {
		this("", "", false);
	}

	public JavaScriptResource(String url,
	                          String apiFramework,
	                          boolean browserOptional) {
		this.url = url;
		this.apiFramework = apiFramework;
		this.browserOptional = browserOptional;
	}

	public static final class JavaScriptResourceParser {
		/**
		 * Parses a list of [JavaScriptResource] from a json array.
		 *
		 * @param arrJSON JSONArray with list of JavaScriptResource objects
		 * @return List of [JavaScriptResource]
		 */
		public final List<JavaScriptResource> parseList(JSONArray arrJSON)
				throws JSONException {
			List<JavaScriptResource> javaScriptResources = new ArrayList<>();

			// end is the last valid index; a null or empty array leaves it at -1 and yields an
			// empty list.
			int end = (arrJSON != null ? arrJSON.length() - 1 : -1);
			if (end >= 0) {
				for (int i = 0; ; i++) {
					JSONObject item = arrJSON.getJSONObject(i);
					// Missing keys give "" for the strings and false for the flag; the URL is read
					// from the value key.
					String url = item.optString(FIELD_URL);
					String apiFramework = item.optString(FIELD_API_FRAMEWORK);
					boolean browserOptional = item.optBoolean(FIELD_BROWSER_OPTIONAL);

					javaScriptResources.add(new JavaScriptResource(url, apiFramework, browserOptional));

					// Breaking at end keeps the loop inside the array bounds.
					if (i == end) {
						break;
					}
				}
			}

			return javaScriptResources;
		}
	}

	private static final String FIELD_URL = "value";
	private static final String FIELD_API_FRAMEWORK = "apiFramework";
	private static final String FIELD_BROWSER_OPTIONAL = "browserOptional";

}
