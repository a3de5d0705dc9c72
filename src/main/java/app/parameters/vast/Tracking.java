/*
 * Holds a tracking entry of URL, event name and numeric offset, parsed from JSON arrays by a
 * shared parser. VastLinear and Verification both use it for their Trackings arrays.
 */
package app.parameters.vast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Tracking {
	public static final TrackingParser parser = new TrackingParser();

	public final String url;
	public final String event;
	public final long offset;

	public Tracking() {
		this("", "", 0L);
	}

	public Tracking(String url, String event, long offset) {
		this.url = url;
		this.event = event;
		this.offset = offset;
	}

	public static final class TrackingParser {
		/**
		 * Parses a list of [Tracking] from a json array.
		 *
		 * @param arrJSON JSONArray with list of Tracking objects
		 * @return List of [Tracking]
		 */
		public final List<Tracking> parseList(JSONArray arrJSON) throws JSONException {
			List<Tracking> trackings = new ArrayList<>();

			// A null or empty array gives end = -1, so the loop is skipped and an empty list is
			// returned; for three items end is 2 and indices 0 to 2 are read.
			int end = (arrJSON != null ? arrJSON.length() - 1 : -1);
			if (end >= 0) {
				for (int i = 0; ; i++) {
					JSONObject item = arrJSON.getJSONObject(i);
					String url = item.optString(FIELD_VALUE);
					String event = item.optString(FIELD_EVENT);
					// optLong yields 0 when the offset is missing.
					long offset = item.optLong(FIELD_OFFSET);

					trackings.add(new Tracking(url, event, offset));

					if (i == end) {
						break;
					}
				}
			}

			return trackings;
		}
	}

	private static final String FIELD_VALUE = "value";
	private static final String FIELD_EVENT = "event";
	private static final String FIELD_OFFSET = "offset";

}
