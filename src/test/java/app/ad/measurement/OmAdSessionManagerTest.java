package app.ad.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import app.initialization.InitializationController;
import app.parameters.vast.VastAd;
import app.testing.LocalServer;
import app.testing.Start;
import app.tracking.page.AdTracker;

import com.hyprmx.android.sdk.assert_.DefaultThreadAssert;
import com.hyprmx.android.sdk.network.HttpNetworkController;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import a.c.a.a.a.b.StatePublisher;
import a.c.a.a.a.b.g;
import a.c.a.a.a.b.i;
import a.c.a.a.a.b.l;

/** Open Measurement: the manager, its web and VAST sessions and the video events, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OmAdSessionManagerTest {
    static final String VAST = "{\"Ad\":{\"Impressions\":[],\"Linear\":{\"Duration\":10000,\"skipoffset\":5000},"
            + "\"AdVerifications\":[{\"vendor\":\"v\",\"JavaScriptResources\":[{\"value\":\"http://127.0.0.1/v.js\","
            + "\"apiFramework\":\"omid\",\"browserOptional\":true}]}]}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().answer("/omsdk.js", 200, "var omid;");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static l session(OmAdSessionManager manager) {
        return (l) manager.adSession.getAdSession();
    }

    @Test
    public void scriptStartsMeasurementForWebPages() {
        Start start = new Start().started("[{\"id\":1,\"name\":\"a\",\"type\":\"rewarded\"}]");
        ((InitializationController) start.bridge("HYPRInitListener")).initializeOMSDK(server.url("/omsdk.js"), "partner", "1.0");
        Start.idleUntil(() -> start.controller.getUiEvents() != null
                && ((OmAdSessionManager) start.controller.getUiEvents()).omJsSource != null);
        OmAdSessionManager manager = (OmAdSessionManager) start.controller.getUiEvents();
        assertEquals("var omid;", manager.omJsSource);

        WebView page = new WebView(app);
        assertTrue(manager.startWebSession(page, "{\"forVideo\":true,\"customData\":\"c\"}"));
        l session = session(manager);
        assertSame(page, session.context.webView);
        assertEquals(i.JAVASCRIPT, session.configuration.mediaEventsOwner);
        manager.registerFriendlyObstruction(new View(app), g.CLOSE_AD, null);
        assertEquals(1, session.d.size());
        StatePublisher events = session.f;
        manager.endSession();
        assertEquals(Arrays.asList("sessionStart", "sessionFinish"), events.events);
        assertFalse(a.c.a.a.a.e.a_2.a.a());

        char[] tooLong = new char[257];
        Arrays.fill(tooLong, 'x');
        assertFalse(manager.startWebSession(page, "{\"forVideo\":false,\"customData\":\"" + new String(tooLong) + "\"}"));
        assertFalse(a.c.a.a.a.e.a_2.a.a());
    }

    @Test
    public void vastSessionAndVideoEvents() {
        OmAdSessionManager manager = (OmAdSessionManager) OmAdSessionManager.factory.create(app, "partner", "1.0",
                server.url("/omsdk.js"), new HttpNetworkController(app), new DefaultThreadAssert());
        View view = new View(app);
        VastAd ad = VastAd.Companion.parse(VAST);
        assertFalse(manager.startSession(view, ad, "c"));
        AdTracker beforeSession = manager.createVideoEvents(10f, 0.5f);
        Start.idleUntil(() -> manager.omJsSource != null);

        assertTrue(manager.startSession(view, ad, "c"));
        assertFalse(manager.startSession(view, ad, "c"));
        l session = session(manager);
        assertSame(view, session.c());
        assertEquals("v", session.context.verificationScriptResources.get(0).vendorKey);
        StatePublisher events = session.f;
        assertEquals(Arrays.asList("adViewChanged", "sessionStart", "loaded", "impression"), events.events);
        assertEquals(5f, events.values.get(2).get("skipOffset"));

        AdTracker video = manager.createVideoEvents(10f, 0.5f);
        beforeSession.onStart();
        video.onStart();
        video.onFirstQuartile();
        manager.endSession();
        video.onMidpoint();
        assertEquals(Arrays.asList("start", "firstQuartile", "sessionFinish"), events.events.subList(4, 7));
        assertEquals(10f, events.values.get(4).get("duration"));
        assertEquals(7, events.events.size());
    }
}
