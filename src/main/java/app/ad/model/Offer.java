package app.ad.model;

import app.bridge.DeviceUtils;
import app.bridge.ErrorType;
import app.bridge.Result;
import app.footer.Footer;
import app.header.WebTrafficHeader;
import app.parameters.vast.VastAd;
import app.ui.activity.views.PageWebViewClient;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.hyprmx.android.sdk.utility.HyprMXProperties;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad offer parsed from server JSON; PARSER builds the concrete type from the "type" field.
 */
public interface Offer extends Serializable {

    OfferParser PARSER = OfferParser.INSTANCE;

    String getId();

    String getTitle();

    String getDescription();

    String getType();

    Orientation getAllowedOrientation();

    String getUserAgent();

    CancellationDialog getCancellationDialog();

    boolean isCloseButtonShown();

    int getOfferInitiationTimeout();

    int getWebviewTimeout();

    final class OfferParser {

        public static final OfferParser INSTANCE = new OfferParser();

        /**
         * Returns Failure and reports a client error when the JSON is bad or required fields are
         * missing; it does not throw for those cases.
         */
        public final Result<Offer> parse(String jsonString, boolean strictUrls, ClientErrorControllerIf clientErrorController) {
            Result failure;

            Offer result;
            Intrinsics.checkParameterIsNotNull(jsonString, "jsonString");
            Intrinsics.checkParameterIsNotNull(clientErrorController, "clientErrorController");
            try {
                JSONObject jSONObject = new JSONObject(jsonString);
                // id and type are required; getString throws if either is missing.
                String string = jSONObject.getString("id");
                String stringOrNull = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(jSONObject, "title");
                String stringOrNull2 = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(jSONObject, "description");
                String string2 = jSONObject.getString("type");
                // A missing catalog URL falls back to the base URL plus /embedded_offers/player.
                String urlFromJson = DeviceUtils.INSTANCE.getValidatedUrl(jSONObject, "catalog_frame_url", HyprMXProperties.INSTANCE.getBaseUrl() + "/embedded_offers/player", strictUrls, clientErrorController);
                String stringOrNull3 = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(jSONObject, "reward_token");
                boolean optBoolean = jSONObject.optBoolean("show_close_button");
                // Defaults: an 8-second initiation timeout and a webview_timeout of 1200.
                int optInt = jSONObject.optInt("offer_initiation_timeout_in_seconds", 8);

                Orientation.OrientationParser orientationParser = Orientation.parser;
                String optString = jSONObject.optString("allowed_orientation", "");
                Intrinsics.checkExpressionValueIsNotNull(optString, "json.optString(FIELD_ALLOWED_ORIENTATION, \"\")");
                Orientation fromKey = orientationParser.fromKey(optString);

                int optInt2 = jSONObject.optInt("webview_timeout", 1200);

                // A missing or bad cancellation dialog is not an error; the dialog is left null.
                Result<CancellationDialog> parse = CancellationDialog.PARSER.parse(PageWebViewClient.PageListener.ClientUtils.getStringOrNull(jSONObject, "cancellation_dialog"));
                CancellationDialog cancellationDialog = null;
                if (parse instanceof Result.Success) {
                    cancellationDialog = (CancellationDialog) ((Result.Success) parse).value;
                }

                String stringOrNull4 = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(jSONObject, "user_agent");
                AdRecord adRecord = new AdRecord(string, stringOrNull, stringOrNull2, string2, urlFromJson, stringOrNull3, optBoolean, optInt, fromKey, optInt2, cancellationDialog, stringOrNull4);

                // The hashCode check is only a shortcut; equals still confirms the type before the
                // subclass is chosen.
                int hashCode = string2.hashCode();

                if (hashCode != -1502805998) {
                    if (hashCode == 104156535 && string2.equals("mraid")) {
                        // The mraid page-ready timeout falls back to the initiation timeout.
                        result = new AdDecorator(adRecord, jSONObject.optInt("preloaded_mraid_page_ready_timeout", optInt), DeviceUtils.INSTANCE.getValidatedUrl(jSONObject, "preload_player_url", null, strictUrls, clientErrorController));
                    } else if (string2.equals("vast")) {
                        // A VAST offer carries its ad in the "Ad" object; a missing one fails the parse.
                        result = new VastOffer(adRecord, VastAd.Companion.parse(jSONObject));
                    } else {
                        result = adRecord;
                    }

                } else if (string2.equals("web_traffic")) {
                    boolean optBoolean2 = jSONObject.optBoolean("skip_proscenium");

                    boolean optBoolean3 = jSONObject.optBoolean("skip_thank_you_screen");

                    WebTrafficHeader parse2 = WebTrafficHeader.PARSER.parse(jSONObject.optJSONObject("web_traffic_header"));
                    Footer parse3 = Footer.PARSER.parse(jSONObject.optJSONObject("footer"));
                    // When the footer shows a header, it takes its text from the web-traffic
                    // header.
                    if (parse3.showHeader) {
                        parse3.headerText = parse2.text;
                    }
                    WebTrafficAd webTrafficAd = new WebTrafficAd(adRecord, optBoolean2, optBoolean3, parse2, parse3);
                    result = webTrafficAd;

                } else {
                    result = adRecord;
                }

                return new Result.Success<>(result);
            } catch (RuntimeException e) {
                HyprMXLog.e("Exception was thrown parsing Ad: ", e);
                ErrorType errorType = ErrorType.HYPRErrorTypeJSONParsingFailure;
                String message = e.getMessage();
                // A null exception message turns into an NPE here instead of being reported.
                if (message == null) {
                    Intrinsics.throwNpe();
                }
                clientErrorController.sendClientError(errorType, message, 2);
                return new Result.Failure("Runtime exception thrown while parsing ad", 0, e);
            } catch (JSONException e2) {
                HyprMXLog.e("Exception was thrown parsing Ad: ", e2);
                ErrorType errorType2 = ErrorType.HYPRErrorTypeJSONParsingFailure;
                String message2 = e2.getMessage();
                if (message2 == null) {
                    Intrinsics.throwNpe();
                }
                clientErrorController.sendClientError(errorType2, message2, 2);
                failure = new Result.Failure("JSON Exception thrown while parsing ad", 0, e2);
            }
            return failure;
        }
    }
}
