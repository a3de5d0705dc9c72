/*
 * Holds a click-tracking entry as a type and URL pair, read from a JSON array by the nested parser
 * that the static field shares.
 */
package app.parameters.vast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClickTracking {

	public static final ClickTrackingParser parser = new ClickTrackingParser();

	public final String type;
	public final String url;

	public ClickTracking() {
		this("", "");
	}

	public ClickTracking(String type, String url) {
		this.type = type;
		this.url = url;
	}

	public static final class ClickTrackingParser {
		/**
		 * Parses a list of [ClickTracking] from a json array.
		 *
		 * @param arrJSON JSONArray with list of ClickTracking objects
		 * @return List of [ClickTracking]
		 */
		public final List<ClickTracking> parseList(JSONArray arrJSON) throws JSONException {
			List<ClickTracking> clickTrackings = new ArrayList<>();

			// end is the last index, or -1 for a null or empty array, in which case an empty list
			// is returned.
			int end = (arrJSON != null ? arrJSON.length() - 1 : -1);
			if (end >= 0) {
				for (int i = 0; ; i++) {
					// getJSONObject throws JSONException if an element is not an object.
					JSONObject item = arrJSON.getJSONObject(i);
					String type = item.optString(FIELD_TYPE);
					String url = item.optString(FIELD_URL);

					clickTrackings.add(new ClickTracking(type, url));

					if (i == end) {
						break;
					}
				}
			}

			return clickTrackings;
		}
	}

	/**
	 * The type is read from the name key and the URL from the value key, each "" when absent.
	 */
	private static final String FIELD_TYPE = "name";
	private static final String FIELD_URL = "value";

}
