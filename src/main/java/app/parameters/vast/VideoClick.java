/*
 * Holds a video click entry as a type and URL, parsed from a JSON array; VastLinear's parser calls
 * it for its VideoClicks array.
 */
package app.parameters.vast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoClick {

	public static final VideoClickParser parser = new VideoClickParser();

	public final String type;
	public final String url;

	public VideoClick() {
		this("", "");
	}

	public VideoClick(String type, String url) {
		this.type = type;
		this.url = url;
	}

	public static final class VideoClickParser {
		/**
		 * Parses a list of [VideoClick] from a json array.
		 *
		 * @param arrJSON JSONArray with list of VideoClick objects
		 * @return List of [VideoClick]
		 */
		public final List<VideoClick> parseList(JSONArray arrJSON) throws JSONException {
			List<VideoClick> videoClicks = new ArrayList<>();

			// end is the last index, or -1 for a null or empty array, which returns an empty list.
			int end = (arrJSON != null ? arrJSON.length() - 1 : -1);
			if (end >= 0) {
				for (int i = 0; ; i++) {
					JSONObject item = arrJSON.getJSONObject(i);
					// The type comes from the name key and the URL from the value key, each ""
					// when missing.
					String type = item.optString(FIELD_TYPE);
					String url = item.optString(FIELD_URL);

					videoClicks.add(new VideoClick(type, url));

					if (i == end) {
						break;
					}
				}
			}

			return videoClicks;
		}
	}

	private static final String FIELD_TYPE = "name";
	private static final String FIELD_URL = "value";

}
