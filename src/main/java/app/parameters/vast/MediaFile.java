package app.parameters.vast;

import org.json.JSONObject;

/**
 * The media file of a linear ad; only its URL (default "") is kept.
 */
public final class MediaFile {
	public static final MediaFileParser parser = new MediaFileParser();

	public MediaFile() {
		this("", "", 0L, 0L);
	}

	public final String url;

	public MediaFile(String url, String type, long width, long height) {
		this.url = url;
	}

	public static final class MediaFileParser {
		/**
		 * Parses a [MediaFile] from a json object.
		 *
		 * @param mediaFileJSON JSONObject with MediaFiles data
		 * @return [MediaFile]
		 */
		public final MediaFile parse(JSONObject mediaFileJSON) {
			// A null mediaFileJSON gives the default instance, and missing fields give "" or 0.
			return (mediaFileJSON != null ? new MediaFile(mediaFileJSON.optString(FIELD_URL), mediaFileJSON.optString(FIELD_TYPE),
					mediaFileJSON.optLong(FIELD_WIDTH), mediaFileJSON.optLong(FIELD_HEIGHT)) : new MediaFile());
		}
	}

	private static final String FIELD_URL = "value";
	private static final String FIELD_TYPE = "type";
	private static final String FIELD_WIDTH = "width";
	private static final String FIELD_HEIGHT = "height";

}
