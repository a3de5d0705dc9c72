/*
 * Measures elapsed time against an injectable clock, adding up time across start and stop pairs.
 * While running, elapsedTime adds the current run, now minus startTime, to the accumulated total;
 * while stopped it returns the total alone.
 */
package app.util.clock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class Stopwatch implements TimeRecorder {

    public final Function0<Long> clock;
    public long accumulatedTime;
    public boolean running;
    public long startTime;

    public Stopwatch(Function0 elapsedRealTime, int defaultsMask) {
        // bit 0 set means the default elapsed-realtime clock is used
        if ((defaultsMask & 1) != 0) {
            elapsedRealTime = ElapsedRealtimeSource.INSTANCE;
        }
        // A null clock passes this check only when bit 0 of the mask has replaced it.
        Intrinsics.checkParameterIsNotNull(elapsedRealTime, "elapsedRealTime");
        this.clock = elapsedRealTime;
    }

    @Override
    public long elapsedTime() {
        long elapsed;
        if (this.running) {
            elapsed = this.accumulatedTime;
            // Example: accumulated 100, started at 1000, clock now 1250, gives 350.
            elapsed += this.clock.invoke().longValue() - this.startTime;
        } else {
            elapsed = this.accumulatedTime;
        }
        return elapsed;
    }

    @Override
    public void start() {
        // Repeated start calls are ignored, so the first start time is kept.
        if (!this.running) {
            this.running = true;
            this.startTime = this.clock.invoke().longValue();
        }
    }

    @Override
    public void stop() {
        if (this.running) {
            this.running = false;
            this.accumulatedTime = (elapsedTime() + this.clock.invoke().longValue()) - this.startTime;
        }
    }
}
