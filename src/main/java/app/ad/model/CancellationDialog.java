/*
 * Holds the message, exit and continue texts of a dialog, parsed from a JSON string in which all
 * three keys are required. The PARSER returns a Result instead of throwing, and the class is
 * Serializable so Serializable offers can hold it.
 */
package app.ad.model;

import app.bridge.Result;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class CancellationDialog implements Serializable {

    public static final CancellationDialogParser PARSER = new CancellationDialogParser(null);
    public final String continueText;
    public final String exitText;
    public final String messageText;

    public static final class CancellationDialogParser {

        /**
         * Null or empty input fails before any JSON work; a missing key makes getString throw
         * JSONException, which becomes a failure carrying the cause.
         */
        public final Result<CancellationDialog> parse(String json) {
            boolean isEmpty = true;
            if ((json != null) && (json.length() != 0)) {
                isEmpty = false;
            }
            if (isEmpty) {
                return new Result.Failure("String is null or empty", 0, null);
            }
            try {
                JSONObject dialogJson = new JSONObject(json);
                String messageText = dialogJson.getString("message");
                String exitText = dialogJson.getString("exit");

                String continueText = dialogJson.getString("continue");

                CancellationDialog cancellationDialog = new CancellationDialog(messageText, exitText, continueText);

                return new Result.Success(cancellationDialog);
            } catch (JSONException e) {
                return new Result.Failure("Exception parsing cancellation dialog", 0, e);
            }
        }

        public CancellationDialogParser(DefaultConstructorMarker marker) {
        }
    }

    /**
     * Null texts are rejected here, so every constructed dialog has all three strings.
     */
    public CancellationDialog(String messageText, String exitText, String continueText) {
        Intrinsics.checkParameterIsNotNull(messageText, "messageText");
        Intrinsics.checkParameterIsNotNull(exitText, "exitText");
        Intrinsics.checkParameterIsNotNull(continueText, "continueText");
        this.messageText = messageText;
        this.exitText = exitText;
        this.continueText = continueText;
    }
}
