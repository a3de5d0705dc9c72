/*
 * Tests of the script update path. When the running script asks for a new version, a second engine
 * is started with the script fetched from the server, and that engine's answer decides the
 * outcome. A successful new initialization gives an Upgrade result whose controller takes over
 * placements already handed out, and the fetched script is stored on disk. In the failure cases
 * shown, the new engine is destroyed, the old script is told the upgrade failed, and the old
 * session finishes as before. Start.Pages records each WebView that loads a page, which engine(n)
 * uses to find the n-th engine.
 */
package app.initialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.core.HyprMXController2;
import app.placement.DelegatedPlacement;
import app.testing.LocalServer;
import app.testing.Start;

import com.hyprmx.android.sdk.core.HyprMXState;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.PlacementType;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Pages.class)
public class UpdateControllerTest {
    static final String PLACEMENTS = "[{\"id\":1,\"name\":\"a\",\"type\":\"rewarded\"}]";
    final LocalServer server;

    public UpdateControllerTest() throws Exception {
        server = new LocalServer();
    }

    @After
    public void close() {
        server.close();
    }

    /**
     * Where a fetched script is stored under the app's files directory; tests check it is written
     * after an upgrade and absent after a rollback.
     */
    final File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hyprMX_js/hyprMX_sdk_core.js");

    static InitializationController listener(WebView webView) {
        return (InitializationController) shadowOf(webView).getJavascriptInterface("HYPRInitListener");
    }

    /** The page the n-th engine loaded, with its load finished, once the script was asked to initialize. */
    static WebView engine(int n) {
        // Pages.loaded grows as engines load their pages; index 0 is the first engine, so n = 1
        // waits for the second.
        Start.idleUntil(() -> Start.Pages.loaded.size() > n);
        WebView webView = Start.Pages.loaded.get(n);
        // The engine asks the script to initialize only after its page load finishes, so the load
        // is finished by hand and then that call is awaited.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file://");
        Start.idleUntil(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("initialize("));
        return webView;
    }

    @Test
    public void updateStartsANewControllerWithTheFetchedScriptAndStoresIt() throws Exception {
        server.answer("/core.js", 200, "var core = 2;");
        Start start = new Start();
        start.initialize();
        start.finishPageLoad();
        Placement held = start.controller.getPlacement("a");
        // The running script asks for the script at the served URL, which starts a second engine
        // with the fetched text.
        listener(start.webView()).updateJavascript(server.url("/core.js"), 2, 3);
        WebView next = engine(1);
        assertTrue(shadowOf(next).getLastLoadDataWithBaseURL().data.contains("var core = 2;"));
        listener(next).initializationSuccessWithPlacements(PLACEMENTS, 2);
        start.done();

        HyprMXController2 upgraded = ((HyprMXController2.Result.Upgrade) start.result()).getHyprMXController();
        assertEquals(HyprMXState.INITIALIZATION_COMPLETE, upgraded.getInitializationStatus());
        // The placement taken before the upgrade is the same object afterward and forwards to the
        // new controller through its delegate, so references the app already holds keep working.
        assertSame(held, upgraded.getPlacement("a"));
        assertEquals(PlacementType.REWARDED, held.getType());
        assertSame(upgraded, ((DelegatedPlacement) held).delegate);
        assertEquals("var core = 2;", new String(Files.readAllBytes(stored.toPath())));
    }

    @Test
    public void aFailedFetchOrNewInitRollsTheSessionBack() throws Exception {
        server.answer("/core.js", 200, "var core = 2;");
        // Four ways an update fails: 0, the fetch gets a 404; 1, the new engine asks for yet
        // another update; 2, it asks for one with an empty URL; 3, its initialization fails. Ways
        // 1 to 3 get as far as a second engine, which must be destroyed.
        for (int way = 0; way < 4; way++) {
            Start start = new Start();
            start.initialize();
            start.finishPageLoad();
            // /missing.js has no answer set, so the local server sends 404.
            listener(start.webView()).updateJavascript(server.url(way == 0 ? "/missing.js" : "/core.js"), 2, 3);
            if (way > 0) {
                WebView next = engine(1);
                if (way == 1) {
                    listener(next).updateJavascript(server.url("/core.js"), 3, 3);
                } else if (way == 2) {
                    listener(next).updateJavascript("", 3, 3);
                } else {
                    listener(next).initializationFailed("server error");
                }
                Start.idleUntil(() -> shadowOf(next).wasDestroyCalled());
                assertTrue(shadowOf(next).wasDestroyCalled());
            }
            // Every way ends in the same call to the old script, which can then still answer and
            // give a plain Success with no stored script.
            Start.idleUntil(() -> start.lastScript().contains("javascriptUpgradeFailed("));
            assertEquals("HYPRInitializationController.javascriptUpgradeFailed(\"Could not go to the new version\");",
                    start.lastScript());
            listener(start.webView()).initializationSuccessWithPlacements(PLACEMENTS, 1);
            start.done();
            assertSame(HyprMXController2.Result.Success.INSTANCE, start.result());
            assertEquals(PlacementType.REWARDED, start.controller.getPlacement("a").getType());
            assertFalse(stored.exists());
        }
    }

    @Test
    public void rollbackDeletesTheStoredScriptAndStartsAgainWithTheBaseOne() throws Exception {
        // A script and a build number from an earlier run; an update request with an empty URL and
        // zeros must delete that script and start the second engine with the base one.
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "var stored;".getBytes());
        RuntimeEnvironment.getApplication().getSharedPreferences("hyprmx_prefs_internal", 0).edit()
                .putInt("sdk_build_version", 235).commit();
        // On run 0 the rollback starts a second engine and the session ends in Upgrade; on run 1
        // no second engine is driven and the session ends in Failure.
        for (int run = 0; run < 2; run++) {
            Start start = new Start();
            start.initialize();
            start.finishPageLoad();
            listener(start.webView()).updateJavascript("", 0, 0);
            if (run == 0) {
                WebView next = engine(1);
                assertFalse(stored.exists());
                assertFalse(shadowOf(next).getLastLoadDataWithBaseURL().data.contains("var stored;"));
                listener(next).initializationSuccessWithPlacements(PLACEMENTS, 1);
            }
            start.done();
            assertEquals(run == 0 ? HyprMXController2.Result.Upgrade.class : HyprMXController2.Result.Failure.class,
                    start.result().getClass());
        }
    }
}
