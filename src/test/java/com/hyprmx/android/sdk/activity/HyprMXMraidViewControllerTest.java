package com.hyprmx.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import app.bridge.MraidBridge;
import app.mraid.preload.PreloadController;
import app.presentation.DefaultPresentationController;
import app.testing.LocalServer;
import app.testing.Start;
import app.videoplayer.VideoPlayerActivity;
import app.webview.bridge.AppJSInterface;
import app.webview.navbar.CountdownListener;

import com.hyprmx.android.R;

import java.io.ByteArrayOutputStream;
import java.util.Set;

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

/** MRAID offers as the script's showMraidOffer opens them, their MRAID calls, and the video player screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Pages.class)
public class HyprMXMraidViewControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private Start start;
    private String offer;

    @Before
    public void startModule() throws Exception {
        server = new LocalServer();
        start = new Start().started("[{\"id\":1,\"name\":\"a\",\"type\":\"rewarded\"}]");
        offer = new JSONObject().put("id", "m1").put("type", "mraid").put("reward_token", "token")
                .put("webview_timeout", 30).put("catalog_frame_url", server.url("/catalog"))
                .put("preload_player_url", server.url("/preload")).toString();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private HyprMXMraidViewController shown() {
        ((DefaultPresentationController) start.bridge("HYPRPresentationListener")).showMraidOffer(offer, "{}", "a", 30, "{}");
        Start.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        HyprMXOfferViewerActivity activity = Robolectric.buildActivity(HyprMXOfferViewerActivity.class, intent).setup().get();
        return (HyprMXMraidViewController) activity.getController();
    }

    private static boolean sent(String script) {
        return Start.Pages.scripts.stream().anyMatch(s -> s.contains(script));
    }

    @Test
    public void preloadedPageIsTheOneShownAndHearsItsState() {
        ((PreloadController) start.bridge("HYPRCacheListener")).onMraidOfferToPreload(offer, "a", 1, "{}");
        Set<?> preloaded = start.controller.getWebViewPool().mraidWebViews;
        Start.idleUntil(() -> preloaded.size() == 1);
        WebView view = (WebView) preloaded.iterator().next();
        ((AppJSInterface) shadowOf(view).getJavascriptInterface("AndroidOfferViewerJavascriptInterface")).pageReady();

        HyprMXMraidViewController controller = shown();
        assertSame(view, controller.getWebView());
        assertTrue(preloaded.isEmpty());
        Start.idleUntil(() -> sent("fireViewableChangeEvent(true)"));
        assertTrue(sent("fireStateChangeEvent('default')"));
        assertTrue(sent("setSupports(false, false, false, true, true)"));
        assertTrue(controller.getAdFinishedLoading());
    }

    @Test
    public void mraidCallsDoWhatThePageAsks() throws Exception {
        HyprMXMraidViewController controller = shown();
        MraidBridge mraid = (MraidBridge) shadowOf(controller.getWebView()).getJavascriptInterface("mraidJSInterface");
        ((AppJSInterface) shadowOf(controller.getWebView()).getJavascriptInterface("AndroidOfferViewerJavascriptInterface")).pageReady();

        mraid.setOrientationProperties(false, "landscape");
        Start.idleUntil(() -> false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.getActivity().getRequestedOrientation());
        mraid.setOrientationProperties(false, "none");
        Start.idleUntil(() -> false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.getActivity().getRequestedOrientation());

        // A calendar is installed: the event goes to its insert screen.
        ComponentName calendar = new ComponentName("calendar", "calendar.Insert");
        IntentFilter filter = new IntentFilter(Intent.ACTION_INSERT);
        filter.addDataType("vnd.android.cursor.item/event");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calendar);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calendar, filter);
        mraid.createCalendarEvent("{\"summary\":\"Party\",\"location\":\"Home\",\"start\":\"2026-12-24T20:00:00+01:00\","
                + "\"end\":\"2026-12-24T23:30+01:00\",\"transparency\":\"opaque\","
                + "\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2,\"daysInWeek\":[1,3]}}");
        Start.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Party", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Home", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(1798138800000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1798151400000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals(CalendarContract.Events.AVAILABILITY_BUSY, event.getIntExtra(CalendarContract.Events.AVAILABILITY, -1));
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE", event.getStringExtra(CalendarContract.Events.RRULE));

        // The picture comes from the ad server and goes to the shared pictures.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.answer("/pic.png", 200, png.toByteArray());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(6);
        shadowOf(app.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 7), saved);
        mraid.storePicture(server.url("/pic.png"));
        Start.idleUntil(() -> !shadowOf(app.getContentResolver()).getUpdateStatements().isEmpty());
        ContentValues stored = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("pic.png", stored.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/png", stored.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("PNG", new String(saved.toByteArray(), 1, 3));

        // open shows the in-ad browser, which back closes first.
        mraid.open(server.url("/landing"));
        Start.idleUntil(() -> controller.getActivity().findViewById(R.id.hyprmx_webview) != null);
        WebView browser = controller.getActivity().findViewById(R.id.hyprmx_webview);
        assertEquals(server.url("/landing"), shadowOf(browser).getLastLoadedUrl());
        assertEquals(View.VISIBLE, ((View) browser.getParent()).getVisibility());
        controller.onBackPressed();
        assertEquals(View.GONE, ((View) browser.getParent()).getVisibility());
        assertFalse(controller.getActivity().isFinishing());

        mraid.close();
        Start.idleUntil(() -> sent("adDismissed"));
        assertEquals("HYPRPresentationController.adDismissed(true);", start.lastScript());
        assertTrue(controller.getActivity().isFinishing());
    }

    @Test
    public void playVideoShowsThePlayer() {
        HyprMXMraidViewController controller = shown();
        String url = server.url("/video.mp4");
        ((MraidBridge) shadowOf(controller.getWebView()).getJavascriptInterface("mraidJSInterface")).playVideo(url);
        Start.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoView video = player.get().findViewById(R.id.hyprmx_video_view);
        Start.idleUntil(() -> url.equals(shadowOf(video).getVideoURIString()));
        assertEquals(url, shadowOf(video).getVideoURIString());

        // A tap shows the controls, another hides them.
        View container = player.get().findViewById(R.id.hyprmx_video_player_fragment_view);
        CountdownListener controls = (CountdownListener) ((android.view.ViewGroup) container).getChildAt(1);
        container.performClick();
        Start.idleUntil(() -> controls.getVisibility() == View.VISIBLE);
        container.performClick();
        Start.idleUntil(() -> controls.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, controls.getVisibility());

        // Paused at 5 s, it plays on from there.
        video.start();
        video.seekTo(5000);
        player.pause();
        assertFalse(video.isPlaying());
        player.resume();
        assertTrue(video.isPlaying());
        assertEquals(5000, video.getCurrentPosition());

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Start.idleUntil(() -> player.get().isFinishing());
        assertTrue(player.get().isFinishing());
    }
}
