package app.ui.activity.views;

/**
 * Runs a Task after a timeout, with cancel for pending work.
 */
public interface Scheduler {
    void cancel();

    void schedule(long timeout, Task task);
}
