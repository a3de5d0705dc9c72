/*
 * Parses a calendar repeat rule from JSON into a frequency, an interval, an expiry and several
 * arrays of day and month numbers. Each numeric array goes through parseShortArray, which
 * truncates each element to a short and falls back to an empty array. Because of that fallback,
 * only invalid JSON text fails the whole rule. CalendarEvent calls this parser for its
 * "recurrence" field.
 */
package app.ad.model;

import app.bridge.Result;
import app.ui.activity.views.PageWebViewClient;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecurrenceRule {

    public static final RecurrenceRuleParser PARSER = new RecurrenceRuleParser(null);
    /**
     * Never null: the parser substitutes an empty array when the key is missing or malformed.
     */
    public final short[] daysInMonth;
    public final short[] daysInWeek;
    public final short[] daysInYear;
    public final String expires;
    public final String frequency;
    /**
     * Zero when "interval" is missing, because optDouble returns NaN and casting NaN to int gives
     * 0.
     */
    public final short interval;
    public final short[] monthsInYear;

    public static final class RecurrenceRuleParser {

        /**
         * Null input fails without parsing, and every key inside the object is optional.
         */
        public final Result<RecurrenceRule> parse(String jsonString) {
            if (jsonString == null) {
                return new Result.Failure("Calendar repeat rule JSON is null", 0, null);
            }
            try {
                JSONObject json = new JSONObject(jsonString);

                String frequency = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "frequency");
                // Values are truncated, not rounded: 2.9 becomes 2. The cast to short keeps only
                // the low 16 bits, so 70000 becomes 4464.
                short interval = (short) ((int) json.optDouble("interval"));
                String expires = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "expires");
                String exceptionDates = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, "exceptionDates");

                JSONArray daysInWeekJson = json.optJSONArray("daysInWeek");
                short[] daysInWeek = parseShortArray(daysInWeekJson);

                short[] daysInMonth = parseShortArray(json.optJSONArray("daysInMonth"));
                short[] daysInYear = parseShortArray(json.optJSONArray("daysInYear"));
                short[] weeksInMonth = parseShortArray(json.optJSONArray("weeksInMonth"));
                short[] monthsInYear = parseShortArray(json.optJSONArray("monthsInYear"));

                RecurrenceRule recurrenceRule = new RecurrenceRule(frequency, interval, expires, exceptionDates, daysInWeek, daysInMonth, daysInYear, weeksInMonth, monthsInYear);

                return new Result.Success<>(recurrenceRule);

            } catch (JSONException e) {
                return new Result.Failure("Exception parsing calendar repeat rule.", 0, e);
            }
        }

        /**
         * Returns an empty array, never null, for a missing array or when any element is not
         * numeric. One bad element discards the whole array instead of returning it partly filled.
         */
        public final short[] parseShortArray(JSONArray array) {
            if(array == null){
                return new short[0];
            }

            try {
                int length = array.length();
                short[] values = new short[length];
                for (int i = 0; i < length; i++) {
                    // org.json's getDouble also accepts numeric strings, so [1.7, "3"] gives {1,
                    // 3}.
                    values[i] = (short) ((int) array.getDouble(i));
                }
                return values;

            } catch (JSONException e) {
                HyprMXLog.e("Exception parsing JSON array");
                return new short[0];
            }
        }

        public RecurrenceRuleParser(DefaultConstructorMarker marker) {
        }
    }

    /**
     * The array arguments must be non-null, which the parser guarantees through parseShortArray.
     */
    public RecurrenceRule(String frequency, short interval, String expires, String exceptionDates, short[] daysInWeek, short[] daysInMonth, short[] daysInYear, short[] weeksInMonth, short[] monthsInYear) {
        Intrinsics.checkParameterIsNotNull(daysInWeek, "daysInWeek");
        Intrinsics.checkParameterIsNotNull(daysInMonth, "daysInMonth");
        Intrinsics.checkParameterIsNotNull(daysInYear, "daysInYear");
        Intrinsics.checkParameterIsNotNull(weeksInMonth, "weeksInMonth");
        Intrinsics.checkParameterIsNotNull(monthsInYear, "monthsInYear");
        this.frequency = frequency;
        this.interval = interval;
        this.expires = expires;
        this.daysInWeek = daysInWeek;
        this.daysInMonth = daysInMonth;
        this.daysInYear = daysInYear;
        this.monthsInYear = monthsInYear;
    }
}
