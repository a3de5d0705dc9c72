/*
 * Drives a web offer end to end under Robolectric. Start brings the module up with one rewarded
 * placement "a", the test plays the core script by calling the presentation bridge, and the offer
 * viewer activity is built from the intent Android would have started. Each test then acts as the
 * offer page through its AndroidOfferViewerJavascriptInterface bridge, or as the user through
 * dialogs, back and close. It checks the scripts sent to the engine and what the placement
 * listener heard. LocalServer serves the offer and error URLs and is closed after each test.
 */
package com.hyprmx.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.presentation.DefaultPresentationController;
import app.testing.LocalServer;
import app.testing.Start;
import app.webview.bridge.AppJSInterface;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.RewardedPlacementListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;

/** A web offer shown from showAd through the script's showWebOffer and the activity Android starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HyprMXOfferViewerActivityTest.Posts.class)
public class HyprMXOfferViewerActivityTest {
    /** Records the page post, which Robolectric's own WebView drops. */
    @Implements(WebView.class)
    public static class Posts extends Start.Pages {
        /**
         * Fields live on the shadow, so each WebView keeps its own last post; tests reach them
         * through Shadow.extract on the offer's WebView.
         */
        String url;
        String body;

        /**
         * super is not called, so the post is recorded but never loaded; since Posts extends
         * Start.Pages, evaluated scripts are still collected for the same view.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            this.body = new String(postData);
        }
    }

    /** The app's placement listener. */
    static final class Heard implements RewardedPlacementListener {
        /**
         * A copy-on-write list lets callbacks add entries while the test thread polls the size
         * inside idleUntil.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();

        /**
         * Availability callbacks record nothing, so heard holds only display-time events and the
         * first test can wait for exactly three.
         */
        @Override public void onAdAvailable(Placement p) {}
        @Override public void onAdNotAvailable(Placement p) {}
        @Override public void onAdExpired(Placement p) {}
        @Override public void onAdStarted(Placement p) { heard.add("started"); }
        /**
         * The finished flag is kept, so "closed true" tells a completed view apart.
         */
        @Override public void onAdClosed(Placement p, boolean finished) { heard.add("closed " + finished); }
        @Override public void onAdDisplayError(Placement p, HyprMXErrors error) { heard.add("error"); }
        @Override public void onAdRewarded(Placement p, String name, int value) { heard.add("rewarded " + name + " " + value); }
    }

    LocalServer server;
    Start start;
    DefaultPresentationController presentation;
    final Heard listener = new Heard();
    ActivityController<HyprMXOfferViewerActivity> screen;
    HyprMXBaseFullScreenWebViewController controller;
    AppJSInterface page;

    @Before
    public void setUp() throws Exception {
        // The server is created before Start, as Start requires.
        server = new LocalServer();
        // The placements answer names one rewarded placement "a"; show() looks it up by that name.
        start = new Start().started("[{\"id\":1,\"name\":\"a\",\"type\":\"rewarded\"}]");
        // Tests call this bridge object as the core script would.
        presentation = (DefaultPresentationController) start.bridge("HYPRPresentationListener");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * offer_initiation_timeout_in_seconds bounds how long the page may take to call pageReady: 1
     * in the timeout test, 8 elsewhere.
     */
    JSONObject offer(int readySeconds) throws Exception {
        return new JSONObject().put("id", "offer-1").put("type", "web").put("catalog_frame_url", server.url("/offer"))
                .put("show_close_button", true).put("offer_initiation_timeout_in_seconds", readySeconds);
    }

    /** The app shows the placement, the script answers with the offer, Android starts the intent. */
    void show(JSONObject offer) {
        Placement placement = start.controller.getPlacement("a");
        placement.setPlacementListener(listener);
        placement.showAd();
        // showAd('a') on the engine is the point where the script would answer with the offer.
        Start.idleUntil(() -> start.lastScript().equals("HYPRPresentationController.showAd('a');"));
        // The last argument becomes the page post; the first test expects it form-encoded with
        // nested keys in brackets, "uid=u1&device%5Bos%5D=android".
        presentation.showWebOffer(offer.toString(), "{}", 30, "{\"uid\":\"u1\",\"device\":{\"os\":\"android\"}}");
        Application app = RuntimeEnvironment.getApplication();
        // The activity start is awaited by polling, since it is not started synchronously by the
        // bridge call.
        Start.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        screen = Robolectric.buildActivity(HyprMXOfferViewerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        controller = (HyprMXBaseFullScreenWebViewController) screen.get().getController();
        page = (AppJSInterface) shadowOf(controller.getWebView()).getJavascriptInterface("AndroidOfferViewerJavascriptInterface");
        // The trampoline's viewing id v1 is the one later reported in every updateAdClosedAction
        // call.
        page.setTrampoline("{\"viewing_id\":\"v1\"}");
        // Waiting for progress tracking to start ensures later closes are reported to the engine.
        Start.idleUntil(() -> start.lastScript().startsWith("HYPRPresentationController.startAdProgressTracking("));
    }

    /** The scripts the presentation and its progress tracking sent to the engine, in order. */
    List<String> presentationScripts() {
        // Progress tracking is left out, so index 0 is always showAd('a') and index 1 is the first
        // script after it, which the close tests read as the closed action.
        return Start.Pages.scripts.stream().filter(s -> s.startsWith("HYPRPresentationController.")
                && !s.contains("startAdProgressTracking")).collect(Collectors.toList());
    }

    void awaitDismissal() {
        Start.idleUntil(() -> start.lastScript().startsWith("HYPRPresentationController.adDismissed("));
        // Dismissal must also finish the activity, not just notify the engine.
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void showsTheOfferPageWhoseBridgeReachesTheScriptAndTheListener() throws Exception {
        show(offer(8));
        // The Posts shadow registered in @Config is the one attached to the offer's WebView.
        Posts post = Shadow.extract(controller.getWebView());
        assertEquals(server.url("/offer"), post.url);
        assertEquals("uid=u1&device%5Bos%5D=android", post.body);
        // As the script would, this confirms the start; the listener hears "started".
        presentation.adStarted("a");

        page.pageReady();
        page.presentDialog("{\"message\":\"Go on?\",\"buttons\":[{\"name\":\"No\"},{\"name\":\"Yes\",\"script\":\"yes()\"}]}");
        Start.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1).performClick();
        // The dialog view's second child is the "Yes" button; its script is run by loading it as a
        // javascript: URL.
        assertEquals("javascript:yes()", shadowOf(controller.getWebView()).getLastLoadedUrl());

        page.payoutComplete();
        // The page's payout reaches the engine as adRewarded(); the script's answer then gives the
        // listener "rewarded coins 5".
        Start.idleUntil(() -> start.lastScript().equals("HYPRPresentationController.adRewarded();"));
        presentation.adRewarded("a", "coins", "5");
        screen.pause();
        Start.idleUntil(() -> shadowOf(controller.getWebView()).getLastEvaluatedJavascript() != null);
        // Pausing the activity sends an 'app_paused' event into the offer page.
        assertTrue(shadowOf(controller.getWebView()).getLastEvaluatedJavascript().contains("'app_paused'"));

        page.closeAd();
        awaitDismissal();
        // A close from the page itself also sends 'ad_closed' into the page.
        assertTrue(shadowOf(controller.getWebView()).getLastEvaluatedJavascript().contains("'ad_closed'"));
        presentation.adFinished("a");
        Start.idleUntil(() -> listener.heard.size() == 3);
        // The closed action is 'unknown' because the page closed itself rather than through a
        // native control.
        assertEquals("[HYPRPresentationController.showAd('a');, HYPRPresentationController.adRewarded();, "
                + "HYPRPresentationController.updateAdClosedAction('unknown', 'v1'), "
                + "HYPRPresentationController.adDismissed(true);]", presentationScripts().toString());
        assertEquals("[started, rewarded coins 5, closed true]", listener.heard.toString());
    }

    @Test
    public void backAndCloseAskTheCancellationDialogWhoseExitCloses() throws Exception {
        // The cancellation dialog is given as a JSON string inside the offer.
        show(offer(8).put("cancellation_dialog", "{\"message\":\"Leave?\",\"exit\":\"Leave\",\"continue\":\"Stay\"}"));
        screen.get().onBackPressed();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave?", shadowOf(asked).getMessage());
        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button keeps the offer open.
        assertFalse(screen.get().isFinishing());

        controller.getCloseButton().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitDismissal();
        // Closing through the native close button and confirming exit reports
        // 'native_close_button'.
        assertEquals("HYPRPresentationController.updateAdClosedAction('native_close_button', 'v1')",
                presentationScripts().get(1));
    }

    @Test
    public void pageNotReadyInTimeClosesWithTheError() throws Exception {
        ((ClientErrorControllerIf.JsInterface) start.bridge("HYPRErrorController")).setErrorConfiguration(server.url("/errors"), 1);
        // The page never calls pageReady, so the 1 s limit runs out; the ad is dismissed
        // unfinished and the error report names the offer id.
        show(offer(1));
        awaitDismissal();
        assertEquals("HYPRPresentationController.adDismissed(false);", start.lastScript());
        Start.idleUntil(() -> !server.requestsTo("/errors").isEmpty());
        assertTrue(server.requestsTo("/errors").get(0).body.contains("Page ready timeout for offer offer-1"));
    }

    @Test
    public void lostNetworkShowsTheDialogWhoseOkCloses() throws Exception {
        show(offer(8));
        ConnectivityManager connectivity = (ConnectivityManager) screen.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every registered network callback hears the loss, as if the device went offline.
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onLost(ShadowNetwork.newInstance(1)));
        Start.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        screen.get().onBackPressed();
        // Back is ignored while the network dialog shows.
        assertFalse(screen.get().isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitDismissal();
        // Confirming the network dialog closes the offer and reports 'error_dialog_ok'.
        assertEquals("HYPRPresentationController.updateAdClosedAction('error_dialog_ok', 'v1')",
                presentationScripts().get(1));
    }
}
