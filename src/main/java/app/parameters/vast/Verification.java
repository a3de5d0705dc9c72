/*
 * Describes one verification entry of a video ad: vendor, script resources, trackings and an
 * optional parameters string. The parser reads each array element, hands the nested
 * JavaScriptResources and Trackings arrays to the parsers of JavaScriptResource and Tracking, and
 * pulls the parameters string out of a nested object.
 */
package app.parameters.vast;

import app.ui.activity.views.PageWebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Verification {

	public static final VerificationParser parser = new VerificationParser();

	public final List<JavaScriptResource> javascriptResources;
	public final String vendor;
	public final List<Tracking> trackings;
	/**
	 * Null when the VerificationParameters object is absent; otherwise whatever
	 * ClientUtils.getStringOrNull returns for its value key.
	 */
	public final String verificationParameters;

	public Verification(String vendor,
	                    List<JavaScriptResource> javascriptResources,
	                    List<Tracking> trackings,
	                    String verificationParameters) {
		this.vendor = vendor;
		this.javascriptResources = javascriptResources;
		this.trackings = trackings;
		this.verificationParameters = verificationParameters;
	}

	public final String getVendor() {
		return vendor;
	}

	public final List<JavaScriptResource> getJavascriptResources() {
		return javascriptResources;
	}

	public final String getVerificationParameters() {
		return verificationParameters;
	}

	public static final class VerificationParser {
		/**
		 * Parses a list of [Verification] from a json array.
		 *
		 * @param arrJSON JSONArray with list of Verification objects
		 * @return List of [Verification]
		 */

		public final List<Verification> parseList(JSONArray arrJSON) throws JSONException {
			List<Verification> verifications = new ArrayList<>();

			// A null or empty array gives end = -1 and an empty list; otherwise indices 0 through
			// end are visited once each.
			int end = (arrJSON != null ? arrJSON.length() - 1 : -1);
			if (end >= 0) {
				for (int i = 0; ; i++) {
					JSONObject item = arrJSON.getJSONObject(i);
					// vendor defaults to "" when missing, and absent nested arrays become empty
					// lists in the nested parsers.
					String vendor = item.optString(FIELD_VENDOR);
					List<JavaScriptResource> javaScriptResources = JavaScriptResource.parser
							.parseList(item.optJSONArray(FIELD_JAVASCRIPT_RESOURCES));
					List<Tracking> trackings = Tracking.parser
							.parseList(item.optJSONArray(FIELD_TRACKINGS));
					final JSONObject verificationParametersObj = item
							.optJSONObject(FIELD_VERIFICATION_PARAMETERS);
					// For {"VerificationParameters":{"value":"abc"}} the helper is asked for the
					// value key of the inner object; without the inner object the string stays
					// null.
					String verificationParameters = verificationParametersObj != null ?
							PageWebViewClient.PageListener.ClientUtils
							.getStringOrNull(verificationParametersObj, FIELD_VALUE)
							: null;

					verifications.add(new Verification(vendor,
							javaScriptResources,
							trackings,
							verificationParameters));

					if (i == end) {
						break;
					}
				}
			}

			return verifications;
		}
	}

	private static final String FIELD_VENDOR = "vendor";
	private static final String FIELD_JAVASCRIPT_RESOURCES = "JavaScriptResources";
	private static final String FIELD_TRACKINGS = "Trackings";
	private static final String FIELD_VERIFICATION_PARAMETERS = "VerificationParameters";
	private static final String FIELD_VALUE = "value";
}
