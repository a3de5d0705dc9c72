/*
 * Drives each screen the presentation bridge can open and checks what the screen shows and which
 * scripts it sends back. Setup starts the module with one rewarded placement named "a" and looks
 * up the presentation listener bridge. It also builds an MRAID offer whose frame and player URLs
 * are served by a fresh local server. Each test calls a show method, and `shown` pops the queued
 * intent, checks its class and builds the activity. `view` then finds widgets by walking the view
 * tree, while `sent` and `start.lastScript()` read the scripts the code posted back.
 */
package com.hyprmx.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import app.bridge.MraidBridge;
import app.mraid.preload.PreloadController;
import app.presentation.DefaultPresentationController;
import app.testing.LocalServer;
import app.testing.Start;
import app.videoplayer.VideoPlayerActivity;
import app.webview.bridge.AppJSInterface;
import app.webview.navbar.CloseButtonView;

import com.hyprmx.android.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowDialog;

/** The screens the script's show calls open: required information, no ad, MRAID offers and the video player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Pages.class)
public class ScreensTest {
    /**
     * Three fields: a date, a two-choice single select and a natural number with a hint and a 13
     * to 99 range. The form test expects the answers keyed by each field's Title (birthday,
     * gender, age), not by its Name.
     */
    static final String INFO = "[{\"Type\":\"Date\",\"Title\":\"birthday\",\"Name\":\"d\"},{\"Type\":\"SingleSelectSet\","
            + "\"Title\":\"gender\",\"Name\":\"s\",\"Values\":[{\"Label\":\"M\",\"Value\":\"m\"},{\"Label\":\"F\",\"Value\":\"f\"}]},"
            + "{\"Type\":\"NaturalNumber\",\"Title\":\"age\",\"Name\":\"n\",\"hint\":\"Age\",\"min\":13,\"max\":99,"
            + "\"invalid_answer_message\":\"13 to 99\"}]";
    /**
     * Its shadow is where started intents, the package manager and the content resolver are read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private Start start;
    private DefaultPresentationController presentation;
    /**
     * MRAID offer JSON rebuilt in setup, so its URLs always point at the current test's server.
     */
    private String offer;

    @Before
    public void startModule() throws Exception {
        server = new LocalServer();
        // The placement name "a" is the one the MRAID show and preload calls pass later.
        start = new Start().started("[{\"id\":1,\"name\":\"a\",\"type\":\"rewarded\"}]");
        presentation = (DefaultPresentationController) start.bridge("HYPRPresentationListener");
        offer = new JSONObject().put("id", "m1").put("type", "mraid").put("reward_token", "t").put("webview_timeout", 30)
                .put("catalog_frame_url", server.url("/c")).put("preload_player_url", server.url("/p")).toString();
    }

    @After
    public void stopServer() {
        // Closed after every test so that no server or its recorded answers leak into the next
        // test.
        server.close();
    }

    /**
     * Waits for an activity start to be queued, then pops it, so a later `getNextStartedActivity`
     * sees only newer intents. It asserts the target class and runs the activity through create,
     * start and resume via `setup`.
     */
    private <T extends Activity> ActivityController<T> shown(Class<T> type) {
        Start.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private HyprMXMraidViewController mraidShown() {
        // Shows the shared offer for placement "a"; the viewer activity's controller is then cast
        // to the MRAID one.
        presentation.showMraidOffer(offer, "{}", "a", 30, "{}");
        return (HyprMXMraidViewController) shown(HyprMXOfferViewerActivity.class).get().getController();
    }

    /**
     * Depth-first, parent before its children and children in index order, so the index given to
     * `view` counts matches in that order. Leaf views skip the loop because the `instanceof` test
     * fails.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    private static <T extends View> T view(Activity activity, Class<T> type, int index) {
        // Starts at the decor view, so matches inside the window decor count before the content's
        // views.
        return views(activity.getWindow().getDecorView(), type, new ArrayList<>()).get(index);
    }

    private static long sent(String script) {
        // Counts scripts that contain the text, not how often it occurs;
        // "requiredInfoPresentation" also matches its Completed and Cancelled variants.
        return Start.Pages.scripts.stream().filter(s -> s.contains(script)).count();
    }

    @Test
    public void formChecksTheAnswersAndSendsThemById() throws Exception {
        // The second argument sets the form title from `user_info_form.title`.
        presentation.showRequiredInfo(INFO, "{\"user_info_form\":{\"title\":\"About you\"}}");
        HyprMXRequiredInformationActivity activity = shown(HyprMXRequiredInformationActivity.class).get();
        assertEquals("About you", view(activity, TextView.class, 0).getText().toString());
        // The spinner is no EditText, so index 0 is the date field and index 1 is the age field.
        EditText date = view(activity, EditText.class, 0);
        EditText age = view(activity, EditText.class, 1);
        assertEquals("Age", age.getHint().toString());

        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so (2000, 0, 31) is sent as "2000-01-31".
        picker.updateDate(2000, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date text is written by the dialog's callback, so the test waits until it appears.
        Start.idleUntil(() -> date.length() > 0);
        // Index 1 is the label F, whose value "f" is what gets sent.
        view(activity, Spinner.class, 0).setSelection(1);
        // 120 is above the max of 99, so validation must fail.
        age.setText("120");
        view(activity, android.widget.Button.class, 0).performClick();
        Start.idleUntil(() -> true);
        // `String.valueOf` turns a missing error into "null", which fails the assertion instead of
        // throwing.
        assertEquals("13 to 99", String.valueOf(age.getError()));
        // Through the substring match, this zero rules out both a completed call and a cancelled
        // call.
        assertEquals(0, sent("requiredInfoPresentation"));

        age.setText("30");
        view(activity, android.widget.Button.class, 0).performClick();
        Start.idleUntil(() -> sent("requiredInfoPresentationCompletedWithParams") > 0);
        String script = start.lastScript();
        // The argument between the first '(' and the last ')' is parsed as JSON. The age arrives
        // as the number 30 and the gender as its value, not its label.
        assertEquals("{\"birthday\":\"2000-01-31\",\"gender\":\"f\",\"age\":30}",
                new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))).toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCancelsAndAnInvalidListOpensNothing() {
        // An unknown field type makes the call cancel without starting any screen.
        presentation.showRequiredInfo("[{\"Type\":\"Colour\",\"Title\":\"x\",\"Name\":\"y\"}]", "{}");
        Start.idleUntil(() -> sent("requiredInfoPresentationCancelled") == 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        presentation.showRequiredInfo(INFO, "{}");
        HyprMXRequiredInformationActivity activity = shown(HyprMXRequiredInformationActivity.class).get();
        activity.onBackPressed();
        // The count reaches 2 because the rejected list above already sent one cancellation.
        Start.idleUntil(() -> sent("requiredInfoPresentationCancelled") == 2);
        assertEquals("HYPRPresentationController.requiredInfoPresentationCancelled();", start.lastScript());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAdScreenShowsTheMessageAndItsCloseReportsTheDismissal() {
        // The title colour and size come from the `no_ad` object.
        presentation.showNoAd("{\"no_ad\":{\"title\":\"Nothing\",\"title_color\":\"#FF0000\",\"title_size\":24}}");
        HyprMXNoOffersActivity activity = shown(HyprMXNoOffersActivity.class).get();
        TextView message = view(activity, TextView.class, 0);
        assertEquals("Nothing", message.getText().toString());
        // "#FF0000" has no alpha, so it parses as opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, message.getCurrentTextColor());
        // `getTextSize` is in pixels; dividing by `scaledDensity` gives back 24, so `title_size`
        // is applied in sp.
        assertEquals(24f, message.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);

        view(activity, CloseButtonView.class, 0).performClick();
        Start.idleUntil(() -> sent("adDismissed") > 0);
        // This dismissal passes false; the MRAID close further down passes true.
        assertEquals("HYPRPresentationController.adDismissed(false);", start.lastScript());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preloadedPageIsTheOneShownAndHearsItsState() {
        ((PreloadController) start.bridge("HYPRCacheListener")).onMraidOfferToPreload(offer, "a", 1, "{}");
        // The manager keeps its preloaded web views in this set until one is used.
        Set<?> preloaded = start.controller.getMraidPreloadManager().mraidWebViews;
        Start.idleUntil(() -> preloaded.size() == 1);
        WebView view = (WebView) preloaded.iterator().next();
        ((AppJSInterface) shadowOf(view).getJavascriptInterface("AndroidOfferViewerJavascriptInterface")).pageReady();

        // Showing the same offer takes the preloaded web view (the same instance) and removes it
        // from the set.
        HyprMXMraidViewController controller = mraidShown();
        assertSame(view, controller.getWebView());
        assertTrue(preloaded.isEmpty());
        Start.idleUntil(() -> sent("fireViewableChangeEvent(true)") > 0);
        // Each count of 1 shows the page hears its default state and its supports only once across
        // preload and show.
        assertEquals(1, sent("fireStateChangeEvent('default')"));
        assertEquals(1, sent("setSupports(false, false, false, true, true)"));
        // Already true because `pageReady` was called while the page was preloaded.
        assertTrue(controller.getAdFinishedLoading());
    }

    @Test
    public void mraidCallsDoWhatThePageAsks() throws Exception {
        HyprMXMraidViewController controller = mraidShown();
        Activity activity = controller.getActivity();
        MraidBridge mraid = (MraidBridge) shadowOf(controller.getWebView()).getJavascriptInterface("mraidJSInterface");
        ((AppJSInterface) shadowOf(controller.getWebView()).getJavascriptInterface("AndroidOfferViewerJavascriptInterface")).pageReady();

        // With orientation changes not allowed, "landscape" becomes the sensor landscape
        // orientation.
        mraid.setOrientationProperties(false, "landscape");
        Start.idleUntil(() -> true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        mraid.setOrientationProperties(false, "none");
        Start.idleUntil(() -> true);
        // "none" leaves the screen at portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        ComponentName calendar = new ComponentName("calendar", "calendar.Insert");
        IntentFilter filter = new IntentFilter(Intent.ACTION_INSERT);
        filter.addDataType("vnd.android.cursor.item/event");
        // Gives the calendar insert intent, with the event item MIME type, an activity it can
        // resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calendar);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calendar, filter);
        // The end time has no seconds; it still parses.
        mraid.createCalendarEvent("{\"summary\":\"Party\",\"start\":\"2026-12-24T20:00:00+01:00\",\"end\":\"2026-12-24T23:30+01:00\","
                + "\"transparency\":\"opaque\",\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2,\"daysInWeek\":[1,3]}}");
        Start.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals("Party", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1798138800000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The end is 12,600,000 ms (3.5 h) after the begin time, matching 20:00 to 23:30 at the
        // same offset.
        assertEquals(1798151400000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // Transparency "opaque" maps to the busy availability.
        assertEquals(CalendarContract.Events.AVAILABILITY_BUSY, event.getIntExtra(CalendarContract.Events.AVAILABILITY, -1));
        // `daysInWeek` [1, 3] becomes MO,WE, so 1 stands for Monday; interval 2 is kept as
        // INTERVAL=2.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE", event.getStringExtra(CalendarContract.Events.RRULE));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4×4 PNG, served at /pic.png for the download.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.answer("/pic.png", 200, png.toByteArray());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Bytes written to the inserted image row's URI are captured in `saved`.
        shadowOf(app.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 1), saved);
        mraid.storePicture(server.url("/pic.png"));
        // The test waits for the update that follows the insert and the write before it checks
        // either.
        Start.idleUntil(() -> !shadowOf(app.getContentResolver()).getUpdateStatements().isEmpty());
        // The display name is taken from the URL's last path segment.
        assertEquals("pic.png", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // Bytes 1 to 3 of every PNG file spell "PNG", so this proves the downloaded image was
        // written.
        assertEquals("PNG", new String(saved.toByteArray(), 1, 3));

        // open shows the in-ad browser, which back closes first.
        mraid.open(server.url("/landing"));
        // The in-ad browser view is only added once `open` runs.
        Start.idleUntil(() -> activity.findViewById(R.id.hyprmx_webview) != null);
        WebView browser = activity.findViewById(R.id.hyprmx_webview);
        assertEquals(server.url("/landing"), shadowOf(browser).getLastLoadedUrl());
        assertEquals(View.VISIBLE, ((View) browser.getParent()).getVisibility());
        controller.onBackPressed();
        // Back hides the browser's container and leaves the ad screen open.
        assertEquals(View.GONE, ((View) browser.getParent()).getVisibility());
        assertFalse(activity.isFinishing());

        mraid.close();
        Start.idleUntil(() -> sent("adDismissed") > 0);
        assertEquals("HYPRPresentationController.adDismissed(true);", start.lastScript());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playVideoShowsThePlayer() {
        String url = server.url("/video.mp4");
        ((MraidBridge) shadowOf(mraidShown().getWebView()).getJavascriptInterface("mraidJSInterface")).playVideo(url);
        ActivityController<VideoPlayerActivity> player = shown(VideoPlayerActivity.class);
        VideoView video = player.get().findViewById(R.id.hyprmx_video_view);
        // The URI is set after the screen starts, so the test waits for it.
        Start.idleUntil(() -> url.equals(shadowOf(video).getVideoURIString()));
        assertEquals(url, shadowOf(video).getVideoURIString());

        // A tap shows the controls, another hides them.
        ViewGroup container = player.get().findViewById(R.id.hyprmx_video_player_fragment_view);
        // The controls are the container's second child.
        View controls = container.getChildAt(1);
        container.performClick();
        Start.idleUntil(() -> controls.getVisibility() == View.VISIBLE);
        container.performClick();
        // A second tap hides the controls as INVISIBLE, not GONE.
        Start.idleUntil(() -> controls.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, controls.getVisibility());

        // Paused at 5 s, it plays on from there.
        video.start();
        video.seekTo(5000);
        player.pause();
        assertFalse(video.isPlaying());
        player.resume();
        assertTrue(video.isPlaying());
        // Resuming after a pause keeps the 5000 ms position.
        assertEquals(5000, video.getCurrentPosition());

        // A completion callback with no player argument is enough to finish the screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Start.idleUntil(() -> player.get().isFinishing());
        assertTrue(player.get().isFinishing());
        // Android then stops and destroys the finished screen.
        player.stop().destroy();
    }
}
