/*
 * Supplies the device's elapsed-realtime clock, in milliseconds since boot, as a no-argument
 * function returning a boxed Long; Stopwatch uses it as its default clock.
 */
package app.util.clock;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ElapsedRealtimeSource extends Lambda implements Function0 {

    public static final ElapsedRealtimeSource INSTANCE = new ElapsedRealtimeSource();

    public ElapsedRealtimeSource() {
        super(0);
    }

    @Override
    public Object invoke() {
        return SystemClock.elapsedRealtime();
    }

}
