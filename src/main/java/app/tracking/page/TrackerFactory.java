package app.tracking.page;

public interface TrackerFactory {
}
