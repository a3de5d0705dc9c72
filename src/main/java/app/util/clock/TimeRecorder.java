package app.util.clock;

/**
 * Measures time across start and stop runs.
 */
public interface TimeRecorder {

    void start();

    void stop();

    /** Time summed over all runs, in the clock's unit (ms for elapsed realtime). */
    long elapsedTime();
}
