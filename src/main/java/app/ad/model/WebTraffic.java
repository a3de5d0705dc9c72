/*
 * Parses a JSON string into a WebTraffic holding a URL and a list of page-load scripts, wrapped in
 * a Result. The single parser instance, created in the static initializer, rejects null or empty
 * input, requires url and treats on_page_load_js as optional. JSON errors become a failure instead
 * of being thrown.
 */
package app.ad.model;

import app.bridge.Result;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebTraffic {
   public final String url;

   public final List<String> onPageLoadJS;

   public static final WebTrafficParser parser;

   public WebTraffic(String url, List<String> onPageLoadJS) {
      this.url = url;
      this.onPageLoadJS = onPageLoadJS;
   }

   static {
      parser = new WebTrafficParser(null);
   }

   public static final class WebTrafficParser {
      public WebTrafficParser(DefaultConstructorMarker marker) {
      }

      public final Result<WebTraffic> parse(String json) {
         String emptyMessage = "Webtraffic URL json is null or empty";
         // Starts at 1 so that null input counts as empty.
         int isEmpty = 1;
         Result result;
         if(json != null) {
            if(json.length() != 0) {
               isEmpty = 0;
            } else {
               isEmpty = 1;
            }
         }

         if(isEmpty != 0) {
            return new Result.Failure(emptyMessage, 0, null);
         } else {
            try {
               JSONObject object = new JSONObject(json);
               // Throws JSONException when url is missing, which ends in the failure with code 1.
               String url = object.getString("url");
               ArrayList<String> scripts = new ArrayList<>();
               // A missing or non-array value leaves scripts empty; ["a","b"] gives scripts a then
               // b.
               JSONArray array = object.optJSONArray("on_page_load_js");
               if(array != null) {
                  int length = array.length();

                  for(int index = 0; index < length; ++index) {
                     scripts.add(array.getString(index));
                  }
               }

               result = new Result.Success<>(new WebTraffic(url, scripts));
            } catch (JSONException exception) {
               result = new Result.Failure("JSON Exception parsing Webtraffic URL.", 1, exception);
            }

            return result;
         }
      }
   }
}
