package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.ad.state.AdResultMarker;
import app.parameters.vast.VastAd;
import app.testing.LocalServer;
import app.testing.Start;
import app.tracking.page.VideoProgressTracker;

import com.hyprmx.android.sdk.assert_.DefaultThreadAssert;
import com.hyprmx.android.sdk.network.HttpNetworkController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video progress tracker dispatching to the VAST tracking URLs, and the sampled duration updates. */
@RunWith(RobolectricTestRunner.class)
public class TrackersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private List<String> paths(int count) throws InterruptedException {
        Start.idleUntil(() -> server.requests.size() >= count);
        Thread.sleep(300);
        List<String> paths = new ArrayList<>();
        for (LocalServer.Request request : server.requests) {
            paths.add(request.path);
        }
        Collections.sort(paths);
        return paths;
    }

    @Test
    public void progressFiresEachVastTrackingUrlOnce() throws Exception {
        String[] events = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip"};
        StringBuilder trackings = new StringBuilder("{\"event\":\"progress\",\"offset\":2000,\"value\":\"" + server.url("/second2") + "\"}");
        for (String event : events) {
            trackings.append(",{\"event\":\"").append(event).append("\",\"value\":\"").append(server.url("/" + event)).append("\"}");
        }
        VastAd ad = VastAd.Companion.parse("{\"Ad\":{\"Linear\":{\"Duration\":4000,\"Trackings\":[" + trackings
                + "],\"VideoClicks\":[{\"name\":\"ClickTracking\",\"value\":\"" + server.url("/click") + "\"}]}}}");
        VideoProgressTracker tracker = new VideoProgressTracker();
        tracker.addTracker(new VastTrackingHandler(ad, new HttpNetworkController(app), new DefaultThreadAssert()));

        for (long position : new long[] {0, 500, 1100, 2100, 2600, 3100, 3900}) {
            tracker.trackProgress(4000, position);
        }
        tracker.onAdInteraction();
        tracker.onCompleted();
        tracker.onCompleted();
        assertEquals(java.util.Arrays.asList("/click", "/complete", "/firstQuartile", "/midpoint", "/second2", "/start",
                "/thirdQuartile"), paths(7));
    }

    @Test
    public void sampledTrackerSendsDurationUpdatesAtItsRate() throws Exception {
        AdResultMarker eventController = new Start().controller.getAdLoader();
        DefaultThreadAssert threadAssert = new DefaultThreadAssert();
        SampledEventTracker always = new SampledEventTracker(eventController, 1f, "token", "v1", threadAssert);
        SampledEventTracker never = new SampledEventTracker(eventController, 0f, "token", "v0", threadAssert);
        for (long second = 0; second < 3; second++) {
            always.onProgress(second);
            never.onProgress(second);
        }
        assertEquals(java.util.Arrays.asList("/viewings/v1", "/viewings/v1"), paths(2));
        assertTrue(server.requests.get(0).body.contains("\"token\":\"token\""));
    }
}
