package app.ui.activity.views;

/**
 * One unit of work, run by calling execute, as a Scheduler does.
 */
public interface Task {
    void execute();
}
