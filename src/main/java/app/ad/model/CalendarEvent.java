/*
 * Turns a JSON string into an immutable calendar event record, with an optional nested recurrence
 * rule. The static PARSER reads each text field as a nullable string. When a "recurrence" key
 * exists, it passes that value's string form to RecurrenceRule.PARSER, and a failure there fails
 * the whole event. Results come back as Result.Success or Result.Failure instead of exceptions, so
 * callers must check which variant they got.
 */
package app.ad.model;

import app.bridge.Result;
import app.ui.activity.views.PageWebViewClient;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class CalendarEvent {

    /**
     * Shared parser instance; the null marker argument only selects the synthetic constructor.
     */
    public static final CalendarEventParser PARSER = new CalendarEventParser(null);
    /**
     * Null when the source JSON had no "recurrence" key.
     */
    public final RecurrenceRule recurrence;
    public final String description;
    public final String end;
    public final String location;
    public final String start;
    public final String summary;
    public final String transparency;

    public static final class CalendarEventParser {

        /**
         * Every field is optional: a missing key leaves that field null, and only malformed JSON
         * text gives a failure. For example, {"summary":"Lunch"} yields an event whose other text
         * fields and recurrence are all null.
         */
        public final Result<CalendarEvent> parse(String jsonString) {
            Intrinsics.checkParameterIsNotNull(jsonString, "jsonString");
            try {
                JSONObject json = new JSONObject(jsonString);

                String id = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "id");
                String description = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "description");
                String location = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "location");
                String summary = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "summary");
                String start = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "start");
                String end = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "end");
                String status = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "status");
                String transparency = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "transparency");

                // Whether the key is present, not what it holds, decides whether the nested rule
                // must parse.
                if (json.has("recurrence")) {

                    Result<RecurrenceRule> recurrence = RecurrenceRule.PARSER.parse(PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "recurrence"));

                    // A bad nested rule fails the whole event; this message replaces the nested
                    // failure's details and carries no cause.
                    if (recurrence instanceof Result.Failure) {
                        return new Result.Failure("Exception parsing repeat rule.", 0, null);
                    }

                    // The cast depends on RecurrenceRule.PARSER returning Success whenever it does
                    // not return Failure, which holds for its two return paths.
                    CalendarEvent calendarEvent = new CalendarEvent(id, description, location, summary, start, end, status, transparency, (RecurrenceRule) ((Result.Success) recurrence).value);
                    return new Result.Success<>(calendarEvent);

                } else {
                    CalendarEvent calendarEvent = new CalendarEvent(id, description, location, summary, start, end, status, transparency, null);
                    return new Result.Success<>(calendarEvent);
                }

            } catch (JSONException e) {
                // Only JSONException is caught here, which covers invalid JSON text; the cause is
                // kept in the failure.
                return new Result.Failure("Exception parsing calendar event.", 0, e);
            }
        }

        public CalendarEventParser(DefaultConstructorMarker marker) {
        }
    }

    public CalendarEvent(String id, String description, String location, String summary, String start, String end, String status, String transparency, RecurrenceRule recurrence) {
        this.description = description;
        this.location = location;
        this.summary = summary;
        this.start = start;
        this.end = end;
        this.transparency = transparency;
        this.recurrence = recurrence;
    }
}
