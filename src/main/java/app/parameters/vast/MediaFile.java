package app.parameters.vast;

import org.json.JSONObject;

/**
 * The media file of a linear ad: its URL, MIME type and size; defaults are "", "" and 0.
 */
public final class MediaFile {
	public static final MediaFileParser parser = new MediaFileParser();

	public MediaFile() {
		this("", "", 0L, 0L);
	}

	public final String url;
	public final String type;
	public final long width;
	public final long height;

	public MediaFile(String url, String type, long width, long height) {
		this.url = url;
		this.type = type;
		this.width = width;
		this.height = height;
	}

	public static final class MediaFileParser {
		/**
		 * Parses a [MediaFile] from a json object.
		 *
		 * @param obj JSONObject with MediaFiles data
		 * @return [MediaFile]
		 */
		public final MediaFile parse(JSONObject obj) {
			// A null obj gives the default instance, and missing fields give "" or 0.
			return (obj != null ? new MediaFile(obj.optString(FIELD_URL), obj.optString(FIELD_TYPE),
					obj.optLong(FIELD_WIDTH), obj.optLong(FIELD_HEIGHT)) : new MediaFile());
		}
	}

	private static final String FIELD_URL = "value";
	private static final String FIELD_TYPE = "type";
	private static final String FIELD_WIDTH = "width";
	private static final String FIELD_HEIGHT = "height";

}
