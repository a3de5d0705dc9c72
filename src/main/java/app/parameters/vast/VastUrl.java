package app.parameters.vast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one URL read from a "value" field.
 */
public final class VastUrl {

	public static final VastUrlParser parser = new VastUrlParser();

	public final String url;

	public VastUrl(String url) {
		this.url = url;
	}

	public static final class VastUrlParser {
		/**
		 * Parses a list of [VastUrl] from a json array.
		 *
		 * @param arrJSON JSONArray with list of VastUrl objects
		 * @return List of [VastUrl]
		 */
		public final List<VastUrl> parseList(JSONArray arrJSON) throws JSONException {
			List<VastUrl> vastUrls = new ArrayList<>();

			// end is -1 for a null or empty array, so an empty list is returned.
			int end = (arrJSON != null ? arrJSON.length() - 1 : -1);
			if (end >= 0) {
				for (int i = 0; ; i++) {
					JSONObject item = arrJSON.getJSONObject(i);
					// Uses getString, unlike the other parsers, so a missing "value" fails the
					// whole list.
					String url = item.getString(FIELD_URL);

					vastUrls.add(new VastUrl(url));

					if (i == end) {
						break;
					}
				}
			}

			return vastUrls;
		}
	}

	private static final String FIELD_URL = "value";
}
