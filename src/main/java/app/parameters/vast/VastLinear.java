/*
 * Parses the linear part of a video ad from JSON into a duration, a skip offset, a media file and
 * lists of trackings and video clicks. Each nested part goes to the parser of MediaFile, Tracking
 * or VideoClick. A null input yields an instance with zero times, a default media file and empty
 * lists.
 */
package app.parameters.vast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Linear ad data: duration, skip offset, media file, trackings and video clicks.
 */
public final class VastLinear {

	public static final VastLinearParser parser = new VastLinearParser();

	public final long duration;
	public final long skipOffset;
	public final MediaFile mediaFile;
	public final List<Tracking> trackings;
	public final List<VideoClick> videoClicks;

	/**
	 * The no-argument form uses the same defaults as parsing a null object.
	 */
	public VastLinear() {
		this(0L, 0L, new MediaFile(), new ArrayList<Tracking>(), new ArrayList<VideoClick>());
	}

	public VastLinear(long duration,
	                  long skipOffset,
	                  MediaFile mediaFile,
	                  List<Tracking> trackings,
	                  List<VideoClick> videoClicks) {
		this.duration = duration;
		this.skipOffset = skipOffset;
		this.mediaFile = mediaFile;
		this.trackings = trackings;
		this.videoClicks = videoClicks;
	}

	public static final class VastLinearParser {
		/**
		 * Parses a [VastLinear] from a json object.
		 *
		 * @param linearJSON JSONObject with VastLinear data
		 * @return [VastLinear]
		 */
		public final VastLinear parse(JSONObject linearJSON) throws JSONException {
			// These defaults apply when linearJSON is null: zero times and empty lists.
			long duration = 0L;
			long skipOffset = 0L;
			MediaFile mediaFile = new MediaFile();
			List<Tracking> trackings = new ArrayList<>();
			List<VideoClick> videoClicks = new ArrayList<>();

			if (linearJSON != null) {
				// Missing numeric keys read as 0, and missing arrays reach the list parsers as
				// null, which they turn into empty lists.
				duration = linearJSON.optLong(FIELD_DURATION);
				skipOffset = linearJSON.optLong(FIELD_SKIP_OFFSET);
				// opt returns null for a missing key, which the cast passes on so MediaFile's
				// parser returns its default; a value that is not a JSON object makes the cast
				// throw ClassCastException.
				mediaFile = MediaFile.parser.parse((JSONObject) linearJSON.opt(FIELD_MEDIA_FILE));
				trackings = Tracking.parser
						.parseList(linearJSON.optJSONArray(FIELD_TRACKINGS));
				videoClicks = VideoClick.parser
						.parseList(linearJSON.optJSONArray(FIELD_VIDEO_CLICKS));
			}

			return new VastLinear(duration, skipOffset, mediaFile, trackings, videoClicks);
		}
	}

	/**
	 * Keys are matched case-sensitively as written, for example Duration but skipoffset.
	 */
	private static final String FIELD_DURATION = "Duration";
	private static final String FIELD_SKIP_OFFSET = "skipoffset";
	private static final String FIELD_MEDIA_FILE = "MediaFile";
	private static final String FIELD_TRACKINGS = "Trackings";
	private static final String FIELD_VIDEO_CLICKS = "VideoClicks";

}
