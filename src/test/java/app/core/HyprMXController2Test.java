package app.core;

import static com.hyprmx.android.sdk.core.HyprMXState.INITIALIZATION_COMPLETE;
import static com.hyprmx.android.sdk.core.HyprMXState.INITIALIZATION_FAILED;
import static com.hyprmx.android.sdk.core.HyprMXState.INITIALIZING;
import static com.hyprmx.android.sdk.core.HyprMXState.NOT_INITIALIZED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.ConsoleMessage;

import app.ad.measurement.OmAdSessionManager;
import app.ad.state.DefaultEventController;
import app.initialization.InitializationController;
import app.mraid.storage.PreferencesController;
import app.testing.LocalServer;
import app.testing.Start;

import com.hyprmx.android.sdk.placement.PlacementType;
import com.hyprmx.android.sdk.powersavemode.DefaultPowerSaveModeListener;

import java.io.File;
import java.nio.file.Files;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Pages.class)
public class HyprMXController2Test {
    static final String PLACEMENTS = "[{\"id\":1,\"name\":\"a\",\"type\":\"rewarded\"}]";
    final Context APP = RuntimeEnvironment.getApplication();
    final SharedPreferences PREFS = APP.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE);

    @Test
    public void initializesWithTheScriptsAnswer() throws Exception {
        try (LocalServer server = new LocalServer()) {
            Start start = new Start();
            assertEquals(NOT_INITIALIZED, start.controller.getInitializationStatus());
            start.initialize();
            assertEquals(INITIALIZING, start.controller.getInitializationStatus());
            start.finishPageLoad();
            String init = start.lastScript();
            assertTrue(init, init.contains("\"distributorid\":\"distributor\",\"userid\":\"user\"")
                    && init.contains("\"preloaded_vast_ads\":[]"));
            start.answer(PLACEMENTS);

            assertSame(HyprMXController2.Result.Success.INSTANCE, start.result());
            assertEquals(INITIALIZATION_COMPLETE, start.controller.getInitializationStatus());
            assertEquals(PlacementType.REWARDED, start.controller.getPlacement("a").getType());
            String scripts = String.join("\n", Start.Pages.scripts);
            for (String made : new String[] {"new ConsentController(", "new PreloadController(",
                    "new PresentationController(", "new PlacementController("}) {
                assertTrue(made, scripts.contains(made));
            }
        }
    }

    @Test
    public void storedScriptIsLoadedUnlessTheBuildVersionChanged() throws Exception {
        try (LocalServer server = new LocalServer()) {
            File stored = new File(APP.getFilesDir(), "hyprMX_js/hyprMX_sdk_core.js");
            stored.getParentFile().mkdirs();
            Files.write(stored.toPath(), "var stored;".getBytes());
            PREFS.edit().putInt("sdk_build_version", 235).commit();
            Start same = new Start();
            same.initialize();
            assertTrue(shadowOf(same.webView()).getLastLoadDataWithBaseURL().data.contains("var stored;"));

            PREFS.edit().putInt("sdk_build_version", 234).commit();
            Start updated = new Start();
            updated.initialize();
            assertFalse(stored.exists());
            assertFalse(shadowOf(updated.webView()).getLastLoadDataWithBaseURL().data.contains("var stored;"));
        }
    }

    @Test
    public void consoleErrorsAndRefusalsFailIt() throws Exception {
        try (LocalServer server = new LocalServer()) {
            for (int way = 0; way < 4; way++) {
                Start start = new Start();
                start.initialize();
                ConsoleMessage error = new ConsoleMessage("Uncaught TypeError: x", "", 1, ConsoleMessage.MessageLevel.ERROR);
                if (way == 0) {
                    shadowOf(start.webView()).getWebChromeClient().onConsoleMessage(error);
                }
                start.finishPageLoad();
                InitializationController listener = (InitializationController) start.bridge("HYPRInitListener");
                if (way == 1) {
                    shadowOf(start.webView()).getWebChromeClient().onConsoleMessage(error);
                } else if (way > 1) {
                    listener.initializationFailed(way == 2 ? "406 Not Acceptable" : "server error");
                }
                start.done();
                assertSame(HyprMXController2.Result.Failure.INSTANCE, start.result());
                assertEquals(INITIALIZATION_FAILED, start.controller.getInitializationStatus());
            }
        }
    }

    @Test
    public void cacheIsClearedWhenTheDistributorOrUserChanged() throws Exception {
        try (LocalServer server = new LocalServer()) {
            File cached = new File(APP.getFilesDir(), "hyprmx_cache/asset.0");
            String[][] runs = {{"d", "u"}, {"d", "u"}, {"d", "v"}, {"e", "v"}};
            boolean[] cleared = {true, false, true, true};
            for (int run = 0; run < runs.length; run++) {
                cached.getParentFile().mkdirs();
                Files.write(cached.toPath(), new byte[] {1});
                long t0 = System.currentTimeMillis();
                Start dbg = new Start(runs[run][0], runs[run][1]).started(PLACEMENTS);
                System.out.println("DBG run " + run + " " + (System.currentTimeMillis() - t0) + " " + dbg.result() + " " + dbg.controller.getInitializationStatus() + " " + cached.exists());
                assertEquals("run " + run, cleared[run], !cached.exists());
                assertEquals(runs[run][0], PREFS.getString("distributor_id", null));
                assertEquals(runs[run][1], PREFS.getString("user_id", null));
                assertEquals(3, PREFS.getInt("vast_cache_version", 0));
            }
            PREFS.edit().putInt("vast_cache_version", 2).commit();
            new Start("e", "v").started(PLACEMENTS);
            assertFalse(cached.exists());
        }
    }

    @Test
    public void endpointsAndMeasurementFromTheScriptReachTheirControllers() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answer("/done", 200, "{}").answer("/omsdk.js", 200, "var om;");
            Start start = new Start().started(PLACEMENTS);
            InitializationController listener = (InitializationController) start.bridge("HYPRInitListener");
            listener.setCompletionEndpoint(server.url("/done"));
            listener.initializeOMSDK(server.url("/omsdk.js"), "partner", "1.0");
            Start.idleUntil(() -> start.controller.getUiEvents() != null && !server.requestsTo("/omsdk.js").isEmpty());
            assertTrue(start.controller.getUiEvents() instanceof OmAdSessionManager);
            assertEquals(1, server.requestsTo("/omsdk.js").size());

            DefaultEventController events = (DefaultEventController) start.controller.getAdLoader();
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> events.sendOfferCompletionRequest("uid", "reward", "token", "viewing", continuation));
            assertEquals("POST", server.requestsTo("/done").get(0).method);
        }
    }

    @Test
    public void cleanupReleasesWhatInitializeSetUp() throws Exception {
        try (LocalServer server = new LocalServer()) {
            Start start = new Start().started(PLACEMENTS);
            ((PreferencesController) start.bridge("HYPRSharedDataController")).monitorSharedValue("Watch", "k");
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> start.controller.cleanup(continuation));

            assertTrue(shadowOf(start.webView()).wasDestroyCalled());
            assertTrue(start.controller.getCoroutineScope().getCoroutineContext().get(Job.Key).isCancelled());
            for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                assertFalse(registered.getBroadcastReceiver() instanceof DefaultPowerSaveModeListener);
            }
            int scripts = Start.Pages.scripts.size();
            APP.getSharedPreferences(APP.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
            Start.idleUntil(() -> false);
            assertEquals(scripts, Start.Pages.scripts.size());
        }
    }
}
