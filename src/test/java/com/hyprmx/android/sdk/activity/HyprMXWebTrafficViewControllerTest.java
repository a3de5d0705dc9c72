/*
 * Tests web traffic offers. setUp starts the module with placement "a" and a server answering
 * /complete; show() plays the script's showWebtrafficOffer and builds the offer viewer from the
 * started intent. The test then answers onTrampolineReceived with the offer JSON, giving pages,
 * visit time and completion URL. visit() plays one page: its load finishes after the given
 * seconds, and Next appears only after the 2 s minimum visit. Checks read Start.Pages.scripts,
 * which collects scripts from all WebViews in order, and the posts to /complete.
 */
package com.hyprmx.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.presentation.DefaultPresentationController;
import app.testing.LocalServer;
import app.testing.Start;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Web traffic offers shown from the script's trampoline answer, page by page, to the completion. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Pages.class)
public class HyprMXWebTrafficViewControllerTest {
    /**
     * The token and reward token come back in the completion body with the viewing id.
     */
    private static final String TRAMPOLINE = "{\"viewing_id\":\"v1\",\"token\":\"t1\",\"reward_token\":\"r1\"}";
    private LocalServer server;
    private DefaultPresentationController presentation;

    @Before
    public void setUp() throws Exception {
        // /complete answers 200 until the last test switches it to 500.
        server = new LocalServer().answer("/complete", 200, "{}");
        Start start = new Start().started("[{\"id\":1,\"name\":\"a\",\"type\":\"rewarded\"}]");
        presentation = (DefaultPresentationController) start.bridge("HYPRPresentationListener");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The script shows a web traffic offer; the offer viewer starts with its controller. */
    private ActivityController<HyprMXOfferViewerActivity> show() {
        presentation.showWebtrafficOffer("{\"id\":\"offer1\",\"type\":\"web_traffic\",\"web_traffic_header\":{\"text\":\"Visit\"},"
                + "\"footer\":{\"text\":\"<a href='http://127.0.0.1/terms'>Terms</a>\"}}", "{}", 30, "{}");
        Start.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(HyprMXOfferViewerActivity.class, intent).setup();
    }

    private static HyprMXWebTrafficViewController controller(ActivityController<HyprMXOfferViewerActivity> screen) {
        return (HyprMXWebTrafficViewController) screen.get().getController();
    }

    /** The web traffic offer: a minimum visit of 2 s a page, pages given as {url, on_page_load_js}. */
    private String offer(String... pages) throws Exception {
        JSONArray urls = new JSONArray();
        for (String page : pages) {
            // Each page goes into urls as a string, so an unparsable entry such as "not json"
            // reaches the controller unchanged.
            urls.put(page);
        }
        // Pages need 2 s of visit and may take up to 10 s to load.
        return new JSONObject().put("viewing_id", "v1").put("completion_url", server.url("/complete"))
                .put("minimum_visit_time_in_seconds", 2).put("maximum_page_load_wait_time_in_seconds", 10)
                .put("urls", urls).toString();
    }

    private static String page(String name) throws Exception {
        // The page's on-load script is name(), e.g. "p1()", which the order check looks for.
        return new JSONObject().put("url", "http://127.0.0.1/" + name).put("on_page_load_js", new JSONArray().put(name + "()")).toString();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The page loads after the given seconds, its visit time passes, and the next button is pressed. */
    private static void visit(HyprMXWebTrafficViewController controller, String name, int loadSeconds) {
        WebView webView = controller.getWebView();
        // The page must already be requested before any time passes.
        assertEquals("http://127.0.0.1/" + name, shadowOf(webView).getLastLoadedUrl());
        idleFor(loadSeconds);
        // The load is finished by hand after loadSeconds, the time later reported as page load
        // time.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1/" + name);
        shadowOf(Looper.getMainLooper()).idle();
        idleFor(1);
        // One second after load Next is still hidden; after the second it shows, matching the 2 s
        // minimum.
        assertEquals(View.GONE, controller.getNextButton().getVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, controller.getNextButton().getVisibility());
        // Next moves to the following page, or completes the offer after the last one.
        controller.getNextButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts evaluated from the first one containing each of the given texts, in order. */
    private static void assertScriptsInOrder(String... texts) {
        // A copy gives a fixed list to scan while other threads may add scripts.
        List<String> scripts = new ArrayList<>(Start.Pages.scripts);
        int at = 0;
        for (String text : texts) {
            while (at < scripts.size() && !scripts.get(at).contains(text)) {
                at++;
            }
            assertTrue("no script with " + text + " in order in " + scripts, at < scripts.size());
            // Stepping past each match means one script cannot satisfy two texts, so two equal
            // texts need two scripts.
            at++;
        }
    }

    /** The times reported for the page, as "reason load-foreground/background on-page-foreground/background" in whole seconds. */
    private static String timeSpent(String url) throws Exception {
        String call = "HYPREventController.sendWebTrafficTimeSpent(";
        for (String script : Start.Pages.scripts) {
            if (script.startsWith(call + JSONObject.quote(url))) {
                // The arguments are wrapped in brackets and parsed as a JSON array; the trailing
                // ")" is cut off and element 1 is the data string.
                JSONObject data = new JSONObject(new JSONArray("[" + script.substring(call.length(), script.length() - 1) + "]").getString(1));
                return data.getString("reason") + " " + seconds(data.getJSONObject("page_load_time")) + " " + seconds(data.getJSONObject("time_on_page"));
            }
        }
        // null when no report names the URL.
        return null;
    }

    private static String seconds(JSONObject times) throws Exception {
        // Seconds are rounded, so small timer drift still compares equal.
        return Math.round(times.getDouble("foreground")) + "/" + Math.round(times.getDouble("background"));
    }

    @Test
    public void pagesVisitedInTurnThenCompletionPostedRewardedAndClosed() throws Exception {
        ActivityController<HyprMXOfferViewerActivity> screen = show();
        HyprMXWebTrafficViewController controller = controller(screen);
        // The last argument is pixel tracking markup, sent on as sendPixelTrackingEvents.
        presentation.onTrampolineReceived(TRAMPOLINE, server.url("/complete"), offer(page("p1"), page("p2")), "<img src='x'>");
        Start.idleUntil(() -> controller.getPageIndex() == 0);

        visit(controller, "p1", 1);
        assertEquals(1, controller.getPageIndex());
        visit(controller, "p2", 3);
        // After the last Next the completion is posted and the activity finishes.
        Start.idleUntil(() -> screen.get().isFinishing());

        assertScriptsInOrder("HYPREventController.sendPixelTrackingEvents(\"<img src='x'>\")",
                "p1()", "HYPREventController.sendWebTrafficVisitEvent(" + JSONObject.quote("http://127.0.0.1/p1") + ", \"v1\")",
                "HYPREventController.sendWebTrafficTimeSpent(" + JSONObject.quote("http://127.0.0.1/p1"),
                "p2()", "HYPREventController.sendWebTrafficVisitEvent(" + JSONObject.quote("http://127.0.0.1/p2") + ", \"v1\")",
                "HYPREventController.sendWebTrafficTimeSpent(" + JSONObject.quote("http://127.0.0.1/p2"),
                "HYPRPresentationController.adRewarded();", "HYPRPresentationController.adDismissed(true);");
        // Time on page counts from the load start: p1 loads for 1 s and is visited 2 s more,
        // giving 1 and 3; p2 gives 3 and 5.
        assertEquals("loaded 1/0 3/0", timeSpent("http://127.0.0.1/p1"));
        assertEquals("loaded 3/0 5/0", timeSpent("http://127.0.0.1/p2"));
        // The first completion post carries the offer id as uid.
        JSONObject body = new JSONObject(server.requestsTo("/complete").get(0).body);
        assertEquals("offer1 r1 t1 v1", body.getString("uid") + " " + body.getString("reward_token") + " "
                + body.getString("token") + " " + body.getString("viewing_id"));
    }

    @Test
    public void pageHiddenTimeCountsInTheBackgroundAndClosingEndsTheLoad() throws Exception {
        ActivityController<HyprMXOfferViewerActivity> screen = show();
        presentation.onTrampolineReceived(TRAMPOLINE, server.url("/complete"), offer(page("p1")), "");
        Start.idleUntil(() -> controller(screen).getPageIndex() == 0);
        // The page never finishes loading; 1 s passes in the foreground and then 2 s while paused.
        idleFor(1);
        screen.pause();
        idleFor(2);
        screen.resume();
        screen.destroy();
        Start.idleUntil(() -> String.join("\n", Start.Pages.scripts).contains("sendWebTrafficTimeSpent"));
        // Since the load never ended, load time and time on page are both 1 s foreground and 2 s
        // background, and the reason is closed.
        assertEquals("closed 1/2 1/2", timeSpent("http://127.0.0.1/p1"));
    }

    @Test
    public void errorEmptyOfferAndFailedCompletionCloseWithoutReward() throws Exception {
        ActivityController<HyprMXOfferViewerActivity> errored = show();
        // A trampoline error closes the offer.
        presentation.onTrampolineError("no fill");
        Start.idleUntil(() -> errored.get().isFinishing());
        assertTrue(errored.get().isFinishing());

        ActivityController<HyprMXOfferViewerActivity> empty = show();
        // Neither page is usable, so the offer closes without posting completion.
        presentation.onTrampolineReceived(TRAMPOLINE, server.url("/complete"), offer("not json", "{\"on_page_load_js\":[]}"), "");
        Start.idleUntil(() -> empty.get().isFinishing());
        assertTrue(empty.get().isFinishing());
        assertTrue(server.requestsTo("/complete").isEmpty());
        // Scripts accumulate across shows, so both dismissals appear in order.
        assertScriptsInOrder("adDismissed(false)", "adDismissed(false)");

        server.answer("/complete", 500, "");
        ActivityController<HyprMXOfferViewerActivity> failed = show();
        presentation.onTrampolineReceived(TRAMPOLINE, server.url("/complete"), offer(page("p1")), "");
        Start.idleUntil(() -> controller(failed).getPageIndex() == 0);
        visit(controller(failed), "p1", 1);
        Start.idleUntil(() -> failed.get().isFinishing());
        // A failed completion is posted once and no reward is sent.
        assertEquals(1, server.requestsTo("/complete").size());
        assertFalse(String.join("\n", Start.Pages.scripts).contains("adRewarded"));
    }
}
