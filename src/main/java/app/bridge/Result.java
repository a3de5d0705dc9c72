/*
 * Models an outcome as either Success holding a value or Failure holding a message, numeric code
 * and cause; callers tell them apart by subtype.
 */
package app.bridge;

import com.hyprmx.android.sdk.utility.HyprMXLog;

public abstract class Result<T> {

    public static final class Success<T> extends Result<T> {

        public final T value;

        public Success(final T value) {
            this.value = value;
        }
    }

    /**
     * Carries no value, so a Failure of any type can be made where a Result<T> is expected.
     */
    public static final class Failure<T> extends Result<T> {

        public final String message;

        public final int code;

        public final Throwable cause;

        public Failure(
                final String message,
                final int code,
                final Throwable cause) {

            this.message = message;
            this.code = code;
            this.cause = cause;

            // Each construction emits a debug log, for example code 3 with message timeout logs
            // Failure( code = 3, message = timeout ); the cause is not logged.
            HyprMXLog.d(new StringBuilder()
                    .append("Failure( code = ")
                    .append(this.code)
                    .append(", message = ")
                    .append(message)
                    .append(" )")
                    .toString());
        }
    }
}
