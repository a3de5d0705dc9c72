/*
 * Models an ad's load state as subclasses: a shared Idle singleton, and Failure carrying an error
 * code and a non-null message.
 */
package app.ad.state;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class AdLoadState {

    public static final class Idle extends AdLoadState {

        /**
         * Idle holds no data, so one shared instance serves every use.
         */
        public static final Idle INSTANCE = new Idle();

        public Idle() {
            super(null);
        }
    }

    public static final class Failure extends AdLoadState {

        public final int errorCode;
        public final String message;

        public Failure(int errorCode, String message) {
            super(null);
            Intrinsics.checkParameterIsNotNull(message, "message");
            this.errorCode = errorCode;
            this.message = message;
        }
    }

    public AdLoadState() {
    }

    public AdLoadState(DefaultConstructorMarker marker) {
    }
}
