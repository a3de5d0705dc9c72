/*
 * Measures how long a page takes to load and how long it stays open, each split into visible and
 * background time across four recorders. startTracking starts both visible recorders, setVisible
 * moves each still-active phase between its visible and background recorder, endTracking closes
 * the loading phase and stores a reason, and reportEvent converts the elapsed times and sends them
 * with the URL to the event controller. The eventData map lives for the whole tracker and
 * buildData rewrites its time entries on every call.
 */
package app.tracking.page;

import app.ad.state.AdResultMarker;
import app.ad.state.DefaultEventController;
import app.util.clock.Stopwatch;
import app.util.clock.TimeRecorder;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class PageLoadTracker implements Tracker {
    public boolean loading;
    public boolean onPage;
    public Map<String, Object> eventData;
    public final String urlToTrack;
    public final TimeRecorder loadingRecorder;
    public final TimeRecorder loadingInBackgroundRecorder;
    public final TimeRecorder onPageRecorder;
    public final TimeRecorder onPageBackgroundRecorder;
    public final AdResultMarker eventController;

    /**
     * While visible the background recorder is stopped and the foreground one started; otherwise
     * the reverse, so time lands in the recorder matching the current visibility.
     */
    public final void switchRecorders(boolean visible, TimeRecorder foregroundRecorder, TimeRecorder backgroundRecorder) {
        if (visible) {
            ((Stopwatch) backgroundRecorder).stop();
            ((Stopwatch) foregroundRecorder).start();
            return;
        }
        ((Stopwatch) backgroundRecorder).start();
        ((Stopwatch) foregroundRecorder).stop();
    }

    public final Map<String, Object> buildData() {
        // Elapsed values are divided by 1000.0 as doubles, so an elapsed time of 2500 is stored as
        // 2.5.
        eventData.put("page_load_time", MapsKt.mapOf(TuplesKt.to("foreground", Double.valueOf(((double) ((Stopwatch) loadingRecorder).elapsedTime()) / 1000.0d)), TuplesKt.to("background", Double.valueOf(((double) ((Stopwatch) loadingInBackgroundRecorder).elapsedTime()) / 1000.0d))));
        eventData.put("time_on_page", MapsKt.mapOf(TuplesKt.to("foreground", Double.valueOf(((double) ((Stopwatch) onPageRecorder).elapsedTime()) / 1000.0d)), TuplesKt.to("background", Double.valueOf(((double) ((Stopwatch) onPageBackgroundRecorder).elapsedTime()) / 1000.0d))));
        // The same map is returned each time, so a reason put into it by endTracking survives
        // later rebuilds.
        return eventData;
    }

    @Override
    public void reportEvent() {
        // buildData runs again for the sent copy, so the sent times reflect the moment of sending
        // rather than the moment of logging.
        HyprMXLog.d(new JSONObject(buildData()).toString());
        JSONObject timeSpentData = new JSONObject(buildData());
        ((DefaultEventController) this.eventController).sendWebTrafficTimeSpentWithData(this.urlToTrack, timeSpentData);
    }

    @Override
    public void startTracking() {
        // Both phases start together on the assumption that the page is visible; setVisible(false)
        // is needed to shift time to the background recorders.
        loading = true;
        onPage = true;
        loadingRecorder.start();
        onPageRecorder.start();
    }

    @Override
    public void setVisible(boolean visible) {
        // Only active phases are switched; once endTracking clears loading, load timing stays
        // frozen whatever visibility does.
        if (loading) {
            switchRecorders(visible, loadingRecorder, loadingInBackgroundRecorder);
        }
        if (onPage) {
            switchRecorders(visible, onPageRecorder, onPageBackgroundRecorder);
        }
    }

    @Override
    public void endTracking(@NotNull TrackReason trackReason) {
        // The guard means only the first call records a reason and stops the loading recorders;
        // later calls do nothing.
        if (loading) {
            loading = false;
            // This overwrites the default "loaded" reason in eventData, since buildData returns
            // that map itself.
            buildData().put("reason", trackReason.value);
            ((Stopwatch) loadingInBackgroundRecorder).stop();
            ((Stopwatch) loadingRecorder).stop();
        }
    }

    /**
     * @param urlToTrack                 the url to track.
     * @param loadingRecorder            the loading recorder.
     * @param loadingInBackgroundRecorder the loading in background recorder.
     * @param onPageRecorder             the on page recorder.
     * @param onPageBackgroundRecorder   the on page background recorder.
     * @param eventController            the event controller.
     */
    public PageLoadTracker(@NotNull String urlToTrack, @NotNull TimeRecorder loadingRecorder, @NotNull TimeRecorder loadingInBackgroundRecorder, @NotNull TimeRecorder onPageRecorder, @NotNull TimeRecorder onPageBackgroundRecorder, @NotNull AdResultMarker eventController) {
        this.urlToTrack = urlToTrack;
        this.loadingRecorder = loadingRecorder;
        this.loadingInBackgroundRecorder = loadingInBackgroundRecorder;
        this.onPageRecorder = onPageRecorder;
        this.onPageBackgroundRecorder = onPageBackgroundRecorder;
        this.eventController = eventController;
        // "loaded" stays as the reason if endTracking is never called before reportEvent.
        this.eventData = MapsKt.mutableMapOf(TuplesKt.to("reason", "loaded"));
    }
}
