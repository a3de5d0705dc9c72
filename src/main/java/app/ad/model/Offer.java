/*
 * Describes a parsed ad offer and builds one from server JSON. OfferParser reads the common fields
 * into an AdRecord, then chooses the concrete offer by the "type" string. "web_traffic" wraps the
 * record with header, footer and skip flags; "mraid" adds a page-ready timeout and a validated
 * preload URL; "vast" attaches a parsed VAST ad; any other type returns the bare record. URL
 * fields are validated through DeviceUtils with the strictUrls flag and the error controller.
 * Parse errors are logged, reported to the client error controller and returned as Result.Failure.
 */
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

public interface Offer extends Serializable {

    /**
     * Single shared parser, reachable from the interface.
     */
    OfferParser PARSER = OfferParser.INSTANCE;

    String getId();

    String getType();

    String getCatalogFrameUrl();

    String getRewardToken();

    Orientation getAllowedOrientation();

    String getUserAgent();

    CancellationDialog getCancellationDialog();

    boolean isCloseButtonShown();

    int getOfferInitiationTimeout();

    int getWebviewTimeout();

    final class OfferParser {

        public static final OfferParser INSTANCE = new OfferParser();

        /**
         * Requires "id" and "type"; every other field falls back to a default or null. Example:
         * {"id":"a","type":"x"} gives the bare AdRecord with showCloseButton false, initiation
         * timeout 8, webview timeout 1200, an empty orientation key and no cancellation dialog.
         */
        public final Result<Offer> parse(String jsonString, boolean strictUrls, ClientErrorControllerIf clientErrorController) {
            Result failure;

            Offer result;
            Intrinsics.checkParameterIsNotNull(jsonString, "jsonString");
            Intrinsics.checkParameterIsNotNull(clientErrorController, "clientErrorController");
            try {
                JSONObject json = new JSONObject(jsonString);
                String id = json.getString("id");
                String title = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "title");
                String description = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "description");
                String type = json.getString("type");
                // The catalog frame URL falls back to the base URL plus "/embedded_offers/player".
                String catalogFrameUrl = DeviceUtils.INSTANCE.getValidatedUrl(json, "catalog_frame_url", HyprMXProperties.INSTANCE.getBaseUrl() + "/embedded_offers/player", strictUrls, clientErrorController);
                String rewardToken = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "reward_token");
                boolean showCloseButton = json.optBoolean("show_close_button");
                int offerInitiationTimeout = json.optInt("offer_initiation_timeout_in_seconds", 8);

                Orientation.OrientationParser orientationParser = Orientation.parser;
                // An absent key reaches fromKey as the empty string, never as null.
                String allowedOrientation = json.optString("allowed_orientation", "");
                Intrinsics.checkExpressionValueIsNotNull(allowedOrientation, "json.optString(FIELD_ALLOWED_ORIENTATION, \"\")");
                Orientation orientation = orientationParser.fromKey(allowedOrientation);

                int webviewTimeout = json.optInt("webview_timeout", 1200);

                // A missing or malformed cancellation dialog is tolerated: the failure result is
                // dropped and the field stays null.
                Result<CancellationDialog> cancellationDialogResult = CancellationDialog.PARSER.parse(PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "cancellation_dialog"));
                CancellationDialog cancellationDialog = null;
                if (cancellationDialogResult instanceof Result.Success) {
                    cancellationDialog = (CancellationDialog) ((Result.Success) cancellationDialogResult).value;
                }

                String userAgent = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "user_agent");
                AdRecord adRecord = new AdRecord(id, title, description, type, catalogFrameUrl, rewardToken, showCloseButton, offerInitiationTimeout, orientation, webviewTimeout, cancellationDialog, userAgent);

                if (!type.equals("web_traffic")) {
                    if (type.equals("mraid")) {
                        // For MRAID, the page-ready timeout defaults to the offer initiation
                        // timeout, and the preload URL has a null fallback.
                        result = new AdDecorator(adRecord, json.optInt("preloaded_mraid_page_ready_timeout", offerInitiationTimeout), DeviceUtils.INSTANCE.getValidatedUrl(json, "preload_player_url", null, strictUrls, clientErrorController));
                    } else if (type.equals("vast")) {
                        // A VAST offer carries its ad in the "Ad" object; a missing one fails the parse.
                        result = new VastOffer(adRecord, VastAd.Companion.parse(json));
                    } else {
                        result = adRecord;
                    }

                } else {
                    boolean skipProscenium = json.optBoolean("skip_proscenium");

                    boolean skipThankYouScreen = json.optBoolean("skip_thank_you_screen");

                    // optJSONObject returns null for a missing section, and that null is what the
                    // header and footer parsers receive.
                    WebTrafficHeader header = WebTrafficHeader.PARSER.parse(json.optJSONObject("web_traffic_header"));
                    Footer footer = Footer.PARSER.parse(json.optJSONObject("footer"));
                    // The footer copies the header text only when it asks to show a header, so the
                    // header has to be parsed first.
                    if (footer.showHeader) {
                        footer.headerText = header.text;
                    }
                    result = new WebTrafficAd(adRecord, skipProscenium, skipThankYouScreen, header, footer);
                }

                return new Result.Success<>(result);
            } catch (RuntimeException e) {
                HyprMXLog.e("Exception was thrown parsing Ad: ", e);
                ErrorType errorType = ErrorType.HYPRErrorTypeJSONParsingFailure;
                String message = e.getMessage();
                // A null exception message throws here, so this path returns a failure only for
                // exceptions that carry a message.
                if (message == null) {
                    Intrinsics.throwNpe();
                }
                clientErrorController.sendClientError(errorType, message, 2);
                return new Result.Failure("Runtime exception thrown while parsing ad", 0, e);
            } catch (JSONException e) {
                HyprMXLog.e("Exception was thrown parsing Ad: ", e);
                ErrorType errorType = ErrorType.HYPRErrorTypeJSONParsingFailure;
                String message = e.getMessage();
                if (message == null) {
                    Intrinsics.throwNpe();
                }
                clientErrorController.sendClientError(errorType, message, 2);
                // This branch assigns the result and returns after the try, while the runtime
                // branch returns directly; both produce the same kind of failure.
                failure = new Result.Failure("JSON Exception thrown while parsing ad", 0, e);
            }
            return failure;
        }
    }
}
