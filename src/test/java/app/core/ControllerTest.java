/*
 * Robolectric tests of HyprMXController2 through the Start helper, with page scripts captured by
 * Start.Pages. The tests follow initialization from NOT_INITIALIZED through INITIALIZING to
 * complete or failed, and check placement loading and invalid placements. They also cover reuse of
 * the stored core script, cache clearing when ids change, and what cleanup releases. The internal
 * preferences file is seeded and read directly to set up and check stored build versions, ids and
 * cache versions.
 */
package app.core;

import static com.hyprmx.android.sdk.core.HyprMXState.INITIALIZATION_COMPLETE;
import static com.hyprmx.android.sdk.core.HyprMXState.INITIALIZATION_FAILED;
import static com.hyprmx.android.sdk.core.HyprMXState.INITIALIZING;
import static com.hyprmx.android.sdk.core.HyprMXState.NOT_INITIALIZED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.ConsoleMessage;

import app.initialization.InitializationController;
import app.mraid.storage.PreferencesController;
import app.testing.LocalServer;
import app.testing.Start;

import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.PlacementType;
import com.hyprmx.android.sdk.powersavemode.DefaultPowerSaveModeListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Pages.class)
public class ControllerTest {
    /**
     * A single rewarded placement named "a".
     */
    static final String PLACEMENTS = "[{\"id\":1,\"name\":\"a\",\"type\":\"rewarded\"}]";
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE);
    final LocalServer server;

    public ControllerTest() throws Exception {
        server = new LocalServer();
    }

    @After
    public void close() {
        server.close();
    }

    @Test
    public void initializesWithTheScriptsAnswer() {
        Start start = new Start();
        assertEquals(NOT_INITIALIZED, start.controller.getInitializationStatus());
        start.initialize();
        assertEquals(INITIALIZING, start.controller.getInitializationStatus());
        // No script is run before the page finishes loading. After that, the init call carries the
        // distributor and user ids and an empty preloaded list.
        assertNull(start.lastScript());
        start.finishPageLoad();
        String init = start.lastScript();
        assertTrue(init, init.contains("{\"distributorid\":\"distributor\",\"userid\":\"user\"")
                && init.contains("\"preloaded_vast_ads\":[]"));
        start.answer(PLACEMENTS);

        assertSame(HyprMXController2.Result.Success.INSTANCE, start.result());
        assertEquals(INITIALIZATION_COMPLETE, start.controller.getInitializationStatus());
        assertEquals(PlacementType.REWARDED, start.controller.getPlacement("a").getType());
        String scripts = String.join("\n", Start.Pages.scripts);
        // The page scripts are expected to construct each of these controllers.
        for (String made : new String[] {"ConsentController(", "PreloadController(", "PresentationController(", "PlacementController("}) {
            assertTrue(made, scripts.contains("new " + made));
        }
    }

    @Test
    public void loadAsksTheScriptWithTheQueryParameters() throws Exception {
        Start start = new Start().started(PLACEMENTS);
        start.controller.getPlacement("a").loadAd();
        Start.idleUntil(() -> start.lastScript().startsWith("HYPRPlacementController.loadAd(\"a\", {"));
        // The query object runs from the first "{" to just before the closing parenthesis of
        // loadAd.
        JSONObject query = new JSONObject(start.lastScript().substring(start.lastScript().indexOf('{'), start.lastScript().length() - 1));
        assertEquals("distributor android [] inventoryCheck", query.get("distributorid") + " " + query.get("platform") + " "
                + query.get("preloaded_vast_ads") + " " + query.get("context"));
    }

    @Test
    public void anUnknownNameIsAnInvalidPlacementThatAnswersAtOnce() {
        Start start = new Start().started(PLACEMENTS);
        String before = start.lastScript();
        Start.Heard listener = new Start.Heard();
        Placement unknown = start.controller.getPlacement("b").setPlacementListener(listener);
        assertEquals(PlacementType.INVALID, unknown.getType());
        unknown.loadAd();
        unknown.showAd();
        // An unknown placement answers the listener straight away: load reports not available, and
        // show reports started, error and closed.
        assertEquals(Arrays.asList("not available b", "started b", "error b", "closed b"), listener.heard);
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the main looper runs, nothing is sent to the script.
        assertEquals(before, start.lastScript());
    }

    @Test
    public void storedScriptIsLoadedUnlessTheBuildVersionChanged() throws Exception {
        File stored = new File(app.getFilesDir(), "hyprMX_js/hyprMX_sdk_core.js");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "var stored;".getBytes());
        // A stored version of 235 is expected to load the stored script. 234 is expected to load
        // the bundled one and delete the stored file, which the loop leaves for last.
        for (int version : new int[] {235, 234}) {
            prefs.edit().putInt("sdk_build_version", version).commit();
            Start start = new Start();
            start.initialize();
            assertEquals(version == 235, shadowOf(start.webView()).getLastLoadDataWithBaseURL().data.contains("var stored;"));
        }
        assertFalse(stored.exists());
    }

    @Test
    public void consoleErrorsAndRefusalsFailIt() {
        // Ways 0 and 1 raise a console error before or after the page load finishes; ways 2 and 3
        // make the script report failure with "406" or "error". Each way must fail initialization.
        for (int way = 0; way < 4; way++) {
            Start start = new Start();
            start.initialize();
            ConsoleMessage error = new ConsoleMessage("Uncaught TypeError: x", "", 1, ConsoleMessage.MessageLevel.ERROR);
            if (way == 0) {
                shadowOf(start.webView()).getWebChromeClient().onConsoleMessage(error);
            }
            start.finishPageLoad();
            if (way == 1) {
                shadowOf(start.webView()).getWebChromeClient().onConsoleMessage(error);
            } else if (way > 1) {
                ((InitializationController) start.bridge("HYPRInitListener")).initializationFailed(way == 2 ? "406" : "error");
            }
            start.done();
            assertSame(HyprMXController2.Result.Failure.INSTANCE, start.result());
            assertEquals(INITIALIZATION_FAILED, start.controller.getInitializationStatus());
        }
    }

    @Test
    public void cacheIsClearedWhenTheDistributorUserOrCacheVersionChanged() throws Exception {
        File journal = new File(app.getFilesDir(), "hyprmx_cache_journal_internal_vast");
        // Each run pairs a distributor with a user id. The journal must be cleared on the first
        // run, kept when the ids repeat, and cleared when the user or the distributor changes.
        String[][] runs = {{"d", "u"}, {"d", "u"}, {"d", "v"}, {"e", "v"}, {"e", "v"}};
        boolean[] cleared = {true, false, true, true, true};
        for (int run = 0; run < runs.length; run++) {
            Files.write(journal.toPath(), "{}".getBytes());
            // The fifth run keeps the same ids but stores cache version 2, which differs from the
            // 3 that start-up writes, so the cache is cleared again.
            if (run == 4) {
                prefs.edit().putInt("vast_cache_version", 2).commit();
            }
            new Start(runs[run][0], runs[run][1]).started(PLACEMENTS);
            assertEquals("run " + run, cleared[run], !journal.exists());
            // After each run, the ids of that run and cache version 3 are stored.
            assertEquals(runs[run][0] + runs[run][1] + 3, prefs.getString("distributor_id", null)
                    + prefs.getString("user_id", null) + prefs.getInt("vast_cache_version", 0));
        }
    }

    @Test
    public void cleanupReleasesWhatInitializeSetUp() throws Exception {
        Start start = new Start().started(PLACEMENTS);
        PreferencesController shared = (PreferencesController) start.bridge("HYPRSharedDataController");
        shared.monitorSharedValue("Watch", "k");
        // cleanup is a suspend function, so Java calls it through runBlocking with the
        // continuation it is given.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> start.controller.cleanup(c));

        assertTrue(shadowOf(start.webView()).wasDestroyCalled());
        assertTrue(start.controller.getCoroutineScope().getCoroutineContext().get(Job.Key).isCancelled());
        // No power save receiver may still be registered once cleanup has unregistered it.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(registered.getBroadcastReceiver() instanceof DefaultPowerSaveModeListener);
        }
        // The shared value listener added above must be gone as well.
        assertTrue(shared.getListeners().isEmpty());
    }
}
