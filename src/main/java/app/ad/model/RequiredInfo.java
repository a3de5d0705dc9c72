/*
 * Defines the common id and type of a required-information field and parses a JSON array of such
 * fields into a Result. parseList feeds each array element to parse. parse picks a concrete parser
 * from the element's "Type" string: SingleSelectInfo, NaturalNumberInfo, or RequiredInfoWrapper
 * for Date. Neither method throws, and every problem comes back as Result.Failure.
 */
package app.ad.model;

import app.bridge.Result;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface RequiredInfo {
    String getId();
    String getType();

    enum RequiredInfoType {
        Date, SingleSelectSet, NaturalNumber;
    }

    static final class RequiredInfoParser {
        public static final RequiredInfoParser instance = new RequiredInfoParser();

        public final Result<List<RequiredInfo>> parseList(String json) {
            if (json == null || json.length() == 0) {
                // A null or empty string is a failure with code 0, not an empty success.
                return new Result.Failure("No required info to parse.", 0, null);
            }

            try {
                JSONArray jsonArray = new JSONArray(json);
                List<RequiredInfo> parsedList = new ArrayList<>();

                int count = jsonArray.length();
                // Items are kept in array order. The first failing item stops the loop, and its
                // message, code and cause are returned while the items already parsed are
                // discarded.
                for (int i = 0; i < count; i++) {
                    Result<RequiredInfo> result = parse(jsonArray.get(i).toString());
                    if (result instanceof Result.Success) {
                        parsedList.add(((Result.Success<RequiredInfo>) result).value);
                    }
                    else if (result instanceof Result.Failure) {
                        return new Result.Failure(((Result.Failure<RequiredInfo>) result).message, ((Result.Failure<RequiredInfo>) result).code, ((Result.Failure<RequiredInfo>) result).cause);
                    }
                }
                return new Result.Success(parsedList);
            }
            catch (JSONException exception) {
                // Code 1 marks an unparseable array, whereas a failure from an individual item
                // carries code 0 from parse.
                return new Result.Failure("Exception parsing required information.", 1, exception);
            }
        }

        public final Result<RequiredInfo> parse(String jsonString) {
            try {
                JSONObject json = new JSONObject(jsonString);
                RequiredInfo parsed;

                // valueOf is case-sensitive and throws IllegalArgumentException for an unknown
                // name such as "date". The broad catch below turns that, and any JSONException
                // from the concrete parsers, into a failure.
                RequiredInfoType type = RequiredInfoType.valueOf(json.getString("Type"));
                switch (type) {
                    case SingleSelectSet:
                        parsed = SingleSelectInfo.parser.parse(json);
                        break;
                    case NaturalNumber:
                        parsed = NaturalNumberInfo.parser.parse(json);
                        break;
                    case Date:
                        parsed = RequiredInfoWrapper.PARSER.parse(json);
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                return new Result.Success(parsed);
            }
            catch (Exception exception) {
                return new Result.Failure("Exception parsing required information.", 0, exception);
            }
        }
    }

    RequiredInfoParser PARSER = RequiredInfoParser.instance;
}
